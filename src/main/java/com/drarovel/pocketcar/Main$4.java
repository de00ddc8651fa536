package com.drarovel.pocketcar;

import android.view.View;

/**
 * Sound checkbox listener; sends id 4 to onMenuButton.
 */
class Main$4 implements View.OnClickListener {
    final Main main;
    Main$4(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)4); }
}
