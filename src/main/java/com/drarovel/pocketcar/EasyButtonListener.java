/*
 * Forwards clicks to Main.onMenuButton with id 1, starting a game on the Easy setting.
 */
package com.drarovel.pocketcar;

import android.view.View;

class EasyButtonListener implements View.OnClickListener {
    final Main main;
    EasyButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)1); }
}
