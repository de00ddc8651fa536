package com.drarovel.pocketcar;

import android.view.View;

/**
 * Norm button listener; sends id 2 to onMenuButton.
 */
class Main$2 implements View.OnClickListener {
    final Main main;
    Main$2(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)2); }
}
