package com.drarovel.pocketcar;

import android.view.View;

/**
 * Achievements button listener; sends id 7 to onMenuButton.
 */
class Main$7 implements View.OnClickListener {
    final Main main;
    Main$7(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)7); }
}
