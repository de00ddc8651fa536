/*
 * Forwards clicks to Main.onMenuButton with id 8, which opens all leaderboards when signed in.
 */
package com.drarovel.pocketcar;

import android.view.View;

class LeaderboardsButtonListener implements View.OnClickListener {
    final Main main;
    LeaderboardsButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)8); }
}
