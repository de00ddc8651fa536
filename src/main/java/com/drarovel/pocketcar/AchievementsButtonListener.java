/*
 * Forwards clicks to Main.onMenuButton with id 7, which opens achievements when signed in.
 */
package com.drarovel.pocketcar;

import android.view.View;

class AchievementsButtonListener implements View.OnClickListener {
    final Main main;
    AchievementsButtonListener(Main main) { this.main = main; }
    public void onClick(View v) { main.onMenuButton(v,(byte)7); }
}
