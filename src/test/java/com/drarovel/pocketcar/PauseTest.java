/*
 * Tests the four ways the game is paused or left: the back key, leaving and reopening the
 * activity, five idle minutes at the menu, and destroying the activity mid-round. Each test checks
 * Var.paused together with the window's keep-screen-on flag, the engine player, and whether the
 * score or the car still moves. Name order runs fiveIdle, leaving, theBackKey and then
 * theGameClosed.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;

/** Each test leaves its round paused or ended, so that the next start finds the game loop idle. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /** Plays the device's part: an injected key reaches the game's activity on the main thread. */
    @Implements(Instrumentation.class)
    public static class DeviceKeys extends ShadowInstrumentation {
        /**
         * Replaces Instrumentation.sendKeyDownUpSync only in the test whose Config lists this
         * shadow. The key events are posted to the main looper, not dispatched on the calling
         * thread.
         */
        @Implementation
        protected void sendKeyDownUpSync(int keyCode) throws InterruptedException {
            CountDownLatch handed = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(() -> {
                Var.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                Var.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                handed.countDown();
            });
            // Blocks the caller until the main looper has run both dispatches, so the call returns
            // only once the activity has seen the key. If the main looper is never idled, this
            // never returns.
            handed.await();
        }
    }

    /**
     * Dispatches a full back press, down then up, straight into the activity on the test's thread.
     */
    private static void back(Activity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * True while the window's attribute flags hold FLAG_KEEP_SCREEN_ON.
     */
    private static boolean keptOn() {
        return (Var.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Sound 103 toggles the engine, so a pause must not come before the round's first frame has
     * created it; else the engine plays while the game is paused.
     */
    private static void waitForTheEngine() throws InterruptedException {
        Game.waitFor("the engine", () -> (Var.enginePlayer != null) && Var.enginePlayer.isPlaying());
    }

    /** The steering loop, the game loop or the renderer. */
    private static boolean ofTheGame(Thread thread) {
        // String.matches must match the whole class name, so only Main, Program and Surface
        // themselves count. A nested or lambda class such as Main$1 does not.
        return Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("run")
            && frame.getClassName().matches("com\\.drarovel\\.pocketcar\\.(Main|Program|Surface)"));
    }

    /** The game loop stands still for a while. */
    private static void assertStill() throws InterruptedException {
        float score = Var.currentScore;
        Thread.sleep(300);
        // The delta is 0, so even one frame's points added during the 300 ms fail the check.
        assertEquals(score, Var.currentScore, 0f);
    }

    @Test
    public void theBackKeyPausesARunningRoundAndResumesIt() throws Exception {
        Main main = Game.start().get();
        Game.play(Var.easyButton);
        waitForTheEngine();
        back(main);
        assertTrue(Var.paused);
        assertFalse(keptOn());
        assertFalse(Var.enginePlayer.isPlaying());
        // The touch starts at the car's centre, and the drag moves a third of the car's width to
        // the right.
        int x = Var.entityX[5] + Var.entityWidth[5] / 2, y = Var.entityY[5] + Var.entityHeight[5] / 2, step = Var.entityWidth[5] / 3;
        Game.touch(main, MotionEvent.ACTION_DOWN, x, y);
        Game.touch(main, MotionEvent.ACTION_MOVE, x + step, y);
        assertStill();
        // While paused, the drag must not move the car: its centre stays at x.
        assertEquals(x, Var.entityX[5] + Var.entityWidth[5] / 2);

        back(main);
        assertFalse(Var.paused);
        assertTrue(keptOn());
        assertTrue(Var.enginePlayer.isPlaying());
        // After the resume, the drag made during the pause is applied, and the car's centre ends
        // at x + step.
        Game.waitFor("the car to follow", () -> Var.entityX[5] + Var.entityWidth[5] / 2 == x + step);
        // Pauses again so the round is left paused.
        back(main);
    }

    @Test
    public void leavingTheGamePausesTheRoundUntilTheBackKey() throws Exception {
        ActivityController<Main> game = Game.start();
        Game.play(Var.easyButton);
        waitForTheEngine();
        game.pause();
        assertTrue(Var.paused);
        // Coming back to the activity does not unpause; only the back key does, and the score
        // stays still until then.
        game.resume();
        assertTrue(Var.paused);
        assertStill();
        back(game.get());
        float score = Var.currentScore;
        Game.waitFor("the round to go on", () -> Var.currentScore > score);
        // The second back key pauses again, and the later lifecycle pause keeps it paused.
        back(game.get());
        game.pause();
        assertTrue(Var.paused);
    }

    /** Named to run last, since a destroyed Main ends the game for the rest of this JVM. */
    @Test
    public void theGameClosedInARoundLeavesNoEngineSoundAndEndsItsThreads() throws Exception {
        ActivityController<Main> game = Game.start();
        Game.play(Var.easyButton);
        waitForTheEngine();
        // Destroying mid-round must stop the engine.
        game.pause().stop().destroy();
        assertFalse(Var.enginePlayer.isPlaying());
        // Polls every thread in the JVM until none is running inside the game's run loops.
        Game.waitFor("the game's threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(PauseTest::ofTheGame));
    }

    @Test
    @Config(shadows = DeviceKeys.class)
    public void fiveIdleMinutesAtTheMenuPauseTheGameAndADifficultyStartsARound() throws Exception {
        Game.start();
        // At the menu the screen is kept on.
        assertTrue(keptOn());
        // Moves the shadow clock on four minutes. The sleep lets the game's threads notice the new
        // time, and idling runs what they posted to the main looper; the game must not pause yet.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Var.paused);
        assertTrue(keptOn());
        // One more minute and 1 ms takes the idle time just past five minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1).plusMillis(1));
        Game.waitFor("the idle pause", () -> {
            // Idles the main looper on each poll so that posted work, such as the keys DeviceKeys
            // posts, runs while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            return Var.paused;
        });
        assertFalse(keptOn());
        // A difficulty starts a round even from the idle pause, and the score then grows.
        Game.play(Var.easyButton);
        float score = Var.currentScore;
        Game.waitFor("the round to run", () -> Var.currentScore > score);
        // Ending the round leaves the game loop idle for the next test.
        Game.runOutOfEnergy();
    }
}
