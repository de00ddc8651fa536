package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoundTest {
    private static int found;

    /** Waits for a drop with its top between the two heights. */
    private static int drop(int from, int to) throws InterruptedException {
        Game.waitFor("a drop between " + from + " and " + to, () -> {
            found = -1;
            for (int slot = 12; slot < 47; slot++)
                if ((Var.entityType[slot] == 14) && (Var.entityY[slot] > from) && (Var.entityY[slot] < to)) found = slot;
            return found >= 0;
        });
        return found;
    }

    @Test
    public void dropsFallInLanesTheRoadSpeedsUpAHitCostsAndEmptyEnergyEndsTheRound() throws Exception {
        Game.start();
        Var.easyButton.performClick();
        Game.carBetweenLanes();
        Game.waitFor("the countdown", () -> Var.countdown == -1);

        // Below the spawn line only: a drop that has moved is placed in its lane.
        int slot = drop(Var.areaTop - Var.spawnOffset, Var.areaTop);
        int centre = Var.entityX[slot] + Var.entityWidth[slot] / 2;
        int coveredWall = (Var.areaWidth - 2 * Var.wallWidth) / 3 / 2;
        assertTrue("lane centre " + centre, (centre == Var.wallWidth + coveredWall) || (centre == Var.areaCenterX) || (centre == Var.areaWidth - Var.wallWidth - coveredWall));

        float top = Var.entitySpeed[5] * Var.speedFactor;
        Game.waitFor("top speed", () -> Var.scrollSpeed[0] == top);

        slot = drop(Var.areaTop, Var.areaHeight / 3);
        Var.entityX[5] = (short) (Var.entityX[slot] + Var.entityWidth[slot] / 2 - Var.entityWidth[5] / 2);
        Game.waitFor("the hit", () -> Var.entityTimer[5] == 125 - 31);
        assertTrue(shadowOf(Var.soundPool).wasResourcePlayed(R.raw.hit));
        Game.carBetweenLanes();

        Game.runOutOfEnergy();
        assertEquals(0f, Var.scrollSpeed[0], 0f);
    }
}
