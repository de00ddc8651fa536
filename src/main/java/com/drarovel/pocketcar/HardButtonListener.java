/*
 * Forwards clicks to Main.onMenuButton with id 3, starting a game on the Hard setting.
 */
package com.drarovel.pocketcar;

import android.view.View;

class HardButtonListener implements View.OnClickListener {
    final Main main;
    HardButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)3); }
}
