/*
 * Forwards clicks to Main.onMenuButton with id 2, starting a game on the Norm setting.
 */
package com.drarovel.pocketcar;

import android.view.View;

class NormButtonListener implements View.OnClickListener {
    final Main main;
    NormButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)2); }
}
