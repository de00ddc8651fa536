/*
 * Forwards clicks to Main.onMenuButton with id 6, which signs out and refreshes the menu.
 */
package com.drarovel.pocketcar;

import android.view.View;

class SignOutButtonListener implements View.OnClickListener {
    final Main main;
    SignOutButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)6); }
}
