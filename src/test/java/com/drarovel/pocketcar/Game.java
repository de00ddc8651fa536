package com.drarovel.pocketcar;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helpers: start the game as the launcher does, wait on its threads, draw a frame. */
class Game {
    static ActivityController<Main> start() {
        // Robolectric's MediaPlayer plays only media that a test has registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(Main.class).setup();
    }

    /** Waits up to 30 s of real time for the game's threads to bring the condition about. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; (i < 3000) && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Chooses a difficulty from the menu and waits out the round's countdown. */
    static void play(android.view.View difficultyButton) throws InterruptedException {
        difficultyButton.performClick();
        waitFor("the countdown", () -> Var.countdown == -1);
    }

    /** Empties the player's energy and waits for the round to end and its records to be saved. */
    static void runOutOfEnergy() throws InterruptedException {
        File data = new File(Var.filesDir, "data.dat");
        long size = data.length(), saved = data.lastModified();
        Var.entityEnergy[5] = 0;
        // The game's thread sets gameState before it records the round and writes the whole file.
        waitFor("the round to end", () -> (Var.gameState == 1) && (data.length() == size) && (data.lastModified() != saved));
    }

    /** Puts the car on the line between the left and middle lanes, where no drop reaches it. */
    static void carBetweenLanes() {
        Var.entityX[5] = (short) (Var.wallWidth + (Var.areaWidth - 2 * Var.wallWidth) / 3 - Var.entityWidth[5] / 2);
    }

    /** Hands the activity one touch event at (x, y). */
    static void touch(Main main, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws one frame through Surface.drawFrame, recording the texts drawn. */
    static Bitmap draw(List<String> texts) {
        Bitmap frame = Bitmap.createBitmap(Var.areaWidth, Var.areaHeight, Bitmap.Config.ARGB_8888);
        Var.surface.drawFrame(new Canvas(frame) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return frame;
    }
}
