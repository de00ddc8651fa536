/*
 * Plays an Easy round to its end on a 360x640 dp screen. It then checks the new best and its
 * message, the tap timing that reopens the menu, and that a second round's score line shows the
 * new best.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayAgainTest {
    /**
     * One tap, down then up, near the left edge a third of the way down the play area.
     */
    private static void tap(Main main) {
        Game.touch(main, MotionEvent.ACTION_DOWN, 5, Var.areaHeight / 3);
        Game.touch(main, MotionEvent.ACTION_UP, 5, Var.areaHeight / 3);
    }

    @Test
    public void afterARoundTheMenuComesBackAndASecondRoundShowsTheNewBest() throws Exception {
        Main main = Game.start().get();
        Game.play(Var.easyButton);
        Game.waitFor("some points", () -> Var.currentScore > 2);
        Game.runOutOfEnergy();
        int best = (int) Var.currentScore;
        // The stored best is four times the shown score: a round ended at 3 points stores 12.
        assertEquals(4 * best, Var.mode1BestScore);
        assertEquals("New best on Easy!", Var.messageText);
        // The message is still showing, as its end time lies ahead of the clock.
        assertTrue(Var.messageEndTime > SystemClock.elapsedRealtime());

        // Taps 425 ms apart or closer do not open the menu; one after a longer gap does.
        tap(main);
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        tap(main);
        // After two taps 200 ms apart the menu stays hidden.
        assertEquals(View.GONE, Var.easyButton.getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        tap(main);
        // A tap 500 ms after the last one opens the menu.
        assertEquals(View.VISIBLE, Var.easyButton.getVisibility());

        Game.play(Var.easyButton);
        Game.waitFor("the second round to run", () -> Var.currentScore > 0.5f);
        List<String> texts = new ArrayList<>();
        Game.draw(texts);
        // drawFrame draws the score line first, so texts.get(0) is it. The space after the number
        // means a best of 3 does not pass on a line showing 30.
        assertTrue(texts.get(0), texts.get(0).contains("Easy: " + best + " "));
    }
}
