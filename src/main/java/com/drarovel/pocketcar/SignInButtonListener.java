/*
 * Forwards clicks to Main.onMenuButton with id 5, which begins a user-started sign-in.
 */
package com.drarovel.pocketcar;

import android.view.View;

class SignInButtonListener implements View.OnClickListener {
    final Main main;
    SignInButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)5); }
}
