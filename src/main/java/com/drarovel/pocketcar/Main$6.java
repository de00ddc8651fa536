package com.drarovel.pocketcar;

import android.view.View;

/**
 * Sign-out button listener; sends id 6 to onMenuButton.
 */
class Main$6 implements View.OnClickListener {
    final Main main;
    Main$6(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)6); }
}
