package com.drarovel.pocketcar;

import android.view.View;

/**
 * Easy button listener; sends id 1 to onMenuButton.
 */
class Main$1 implements View.OnClickListener {
    final Main main;
    Main$1(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)1); }
}
