/*
 * Checks on a fixed 360x640 dp xxhdpi screen that a horizontal drag moves entity slot 5 by the
 * drag distance. It then checks that moving that slot 10 pixels left of the wall width brings it
 * back to exactly the wall width.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SteeringTest {
    @Test
    public void theCarFollowsATouchAndTheWallsPushItBack() throws Exception {
        Main main = Game.start().get();
        Game.play(Var.easyButton);
        // Starts the drag at the centre of slot 5.
        int x = Var.entityX[5] + Var.entityWidth[5] / 2, y = Var.entityY[5] + Var.entityHeight[5] / 2;
        Game.touch(main, MotionEvent.ACTION_DOWN, x, y);
        // Drags right by a third of the width; with width 90 the centre should end 30 pixels right
        // of x.
        Game.touch(main, MotionEvent.ACTION_MOVE, x + Var.entityWidth[5] / 3, y);
        // The position changes only once the game applies the move, so the test polls instead of
        // checking at once.
        Game.waitFor("the car to follow", () -> Var.entityX[5] + Var.entityWidth[5] / 2 == x + Var.entityWidth[5] / 3);
        // Releases the touch so that it no longer steers while the wall check runs.
        Game.touch(main, MotionEvent.ACTION_UP, x + Var.entityWidth[5] / 3, y);

        Var.entityX[5] = (short) (Var.wallWidth - 10);
        Game.waitFor("the wall to push", () -> Var.entityX[5] == Var.wallWidth);
        assertEquals(Var.wallWidth, Var.entityX[5]);
    }
}
