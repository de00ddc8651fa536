/*
 * Launches Main as an activity with Robolectric and waits briefly. It then reads the label of each
 * visible menu control and checks the combined text and the game state.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as the launcher does, lets it run a moment and prints which menu controls show. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheMenu() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        Thread.sleep(300);
        // Collects each visible label as "[text] ", so the expected string ends with a space.
        StringBuilder screen = new StringBuilder();
        TextView[] controls = {Var.easyButton, Var.normButton, Var.hardButton, Var.soundCheckBox,
            Var.signInButton, Var.signOutButton, Var.achievementsButton, Var.leaderboardsButton};
        for (TextView control : controls)
            if (control.getVisibility() == View.VISIBLE) screen.append('[').append(control.getText()).append("] ");
        // Prints the play area size, so that a failing run shows which screen it ran on.
        System.out.println("Screen " + Var.areaWidth + "x" + Var.areaHeight + ": " + screen);
        assertEquals("[Easy] [Norm] [Hard] [Sound] [Sign in] ", screen.toString());
        // The game must still be in state 1 after the wait.
        assertEquals(1, Var.gameState);
    }
}
