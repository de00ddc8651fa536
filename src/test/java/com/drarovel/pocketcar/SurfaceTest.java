/*
 * Plays a round from the menu with native graphics and waits for an entity of type 14 to sit in
 * the upper road area. It draws a frame while that entity stays put, then checks pixel colours of
 * the wall, road, dashed lane marks, slot 5 and the entity. It also checks the format of the first
 * drawn text.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurfaceTest {
    /**
     * Returns the first slot from 12 to 46 of type 14 whose top lies strictly between a quarter
     * and half of the area height, or -1. For a height of 1920, that range is 480 < y < 960.
     */
    private static int dropOnRoad() {
        for (int slot = 12; slot < 47; slot++)
            if ((Var.entityType[slot] == 14) && (Var.entityY[slot] > Var.areaHeight / 4) && (Var.entityY[slot] < Var.areaHeight / 2)) return slot;
        return -1;
    }

    @Test
    public void aRoundFromTheMenuShowsRoadCarDropsAndScoreLine() throws Exception {
        Game.start();
        Var.easyButton.performClick();
        Game.carBetweenLanes();
        List<String> texts = new ArrayList<>();
        Bitmap frame;
        int drop, dropX, dropY;
        // The game loop only gets past the countdown while the renderer releases its frames.
        while (true) {
            Game.waitFor("a drop on the road", () -> dropOnRoad() >= 0);
            texts.clear();
            // The entity can leave the range between the wait and this read. In that case the loop
            // retries.
            drop = dropOnRoad();
            if (drop < 0) continue;
            dropX = Var.entityX[drop] + Var.entityWidth[drop] / 2;
            dropY = Var.entityY[drop] + Var.entityHeight[drop] / 2;
            // Centre coordinates are taken before drawing. This lets the check after drawing tell
            // whether the entity moved.
            frame = Game.draw(texts);
            // Drawn while the game loop stood still.
            if ((drop == dropOnRoad()) && (dropY == Var.entityY[drop] + Var.entityHeight[drop] / 2)) break;
        }

        // Half the wall width, at three quarters down, must show the wall colour.
        assertEquals(Color.rgb(40, 110, 40), frame.getPixel(Var.wallWidth / 2, Var.areaHeight * 3 / 4));
        // Two pixels inside the wall edge must already be road.
        assertEquals(Color.rgb(70, 70, 70), frame.getPixel(Var.wallWidth + 2, Var.areaHeight * 3 / 4));
        // The column a third across the road. For example, with width 1080 and wall width 90, this
        // gives 90 + 900 / 3 = 390.
        int markX = Var.wallWidth + (Var.areaWidth - 2 * Var.wallWidth) / 3, marks = 0;
        for (int y = 0; y < Var.areaHeight; y++) if (frame.getPixel(markX, y) == Color.rgb(240, 240, 240)) marks++;
        // A solid line would reach the upper bound and a missing line would fall under the lower
        // bound, so only a dashed line passes.
        assertTrue("dashed lane marks", (marks > Var.areaHeight / 4) && (marks < Var.areaHeight * 3 / 4));
        assertEquals(Color.rgb(30, 90, 230), frame.getPixel(Var.entityX[5] + Var.entityWidth[5] / 2, Var.entityY[5] + Var.entityHeight[5] / 2));
        // Uses the centre saved before drawing, which the loop confirmed is unchanged.
        assertEquals(Color.rgb(230, 40, 40), frame.getPixel(dropX, dropY));
        // The Easy field must read exactly 0, while score and energy may be any digits. On
        // failure, the drawn texts are shown.
        assertTrue(texts.toString(), texts.get(0).matches("Score: \\d+   Easy: 0   Energy: \\d+"));
    }
}
