/*
 * Presses Easy on a fixed 360x640 dp screen at xxhdpi. It then checks the round's setup: the speed
 * factor, the score label built from the stored best, the hidden menu, the cleared pause and the
 * countdown sounds.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChooseDifficultyTest {
    @Test
    public void easyStartsARoundAfterACountdown() throws Exception {
        Game.start();
        // The stored best is four times the shown one: 4007 / 4 = 1001 in integer division, so
        // scoreText should read "1001".
        Var.mode1BestScore = 4007;
        // Set before the click to check that choosing a difficulty clears a pause.
        Var.paused = true;
        ShadowSoundPool sounds = shadowOf(Var.soundPool);
        Game.play(Var.easyButton);

        // At xxhdpi one dp is 3 px, so the screen is 1080 x 1920 px. The factor is 2.95 plus the
        // height-to-width ratio 1920 / 1080, about 4.7278.
        assertEquals(2.95f + 1920f / 1080f, Var.speedFactor, 1e-4f);
        assertEquals("Easy: ", Var.difficultyLabel);
        assertEquals("1001", Var.scoreText);
        assertEquals(View.GONE, Var.easyButton.getVisibility());
        assertEquals(View.GONE, Var.signInButton.getVisibility());
        assertFalse(Var.paused);
        // Each sound is counted by the resource the SoundPool played: three ticks, one go and one
        // start.
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.tick).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.go).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.start).size());
        // Then the world moves in 40 ms frames.
        Game.waitFor("the road to move", () -> (Var.scrollSpeed[0] > 0) && (Var.currentScore > 0.5f));
    }
}
