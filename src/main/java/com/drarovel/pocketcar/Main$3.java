package com.drarovel.pocketcar;

import android.view.View;

/**
 * Hard button listener; sends id 3 to onMenuButton.
 */
class Main$3 implements View.OnClickListener {
    final Main main;
    Main$3(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)3); }
}
