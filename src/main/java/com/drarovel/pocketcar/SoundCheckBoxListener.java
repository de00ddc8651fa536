/*
 * Forwards clicks to Main.onMenuButton with id 4, which applies the sound checkbox state.
 */
package com.drarovel.pocketcar;

import android.view.View;

class SoundCheckBoxListener implements View.OnClickListener {
    final Main main;
    SoundCheckBoxListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)4); }
}
