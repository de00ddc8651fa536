/*
 * Checks the ad banner across the game's life under Robolectric. Each test starts the activity
 * through Game.start. It checks how MyAdListener turns load results into Var.adStatus, and that
 * the banner hangs in Var.layout. It also checks that the banner pauses and resumes with the
 * activity and has its listener field cleared when the activity is destroyed.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Reads the banner's private field named paused by reflection, as the test has no public call
     * for it.
     */
    private static boolean adPaused() {
        return ReflectionHelpers.getField(Var.adView, "paused");
    }

    @Test
    public void failureCodesSetTheirStatusAndAFailedAdIsNotPaused() {
        ActivityController<Main> game = Game.start();
        MyAdListener listener = new MyAdListener(game.get());
        // The last code, 99, is not one of the listed error codes, and it is expected to give
        // status 4, the same as ERROR_CODE_NO_FILL.
        int[] codes = {AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_INVALID_REQUEST, AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_NO_FILL, 99};
        int[] status = {1, 2, 3, 4, 4};
        // Each failure overwrites the status left by the one before, so the loop ends at status 4.
        for (int i = 0; i < codes.length; i++) {
            listener.onAdFailedToLoad(codes[i]);
            assertEquals(status[i], Var.adStatus);
        }
        // After failed loads, a paused activity must leave the banner unpaused.
        game.pause();
        assertFalse(adPaused());
        // A later successful load sets the status back from 4 to 0.
        listener.onAdLoaded();
        assertEquals(0, Var.adStatus);
    }

    @Test
    public void theBannerLoadsAndPausesResumesAndEndsWithTheGame() {
        ActivityController<Main> game = Game.start();
        // By the end of setup the first ad has already loaded, so the status is 0 and no longer
        // -1.
        assertEquals(0, Var.adStatus);
        assertSame(Var.layout, Var.adView.getParent());
        game.pause();
        assertTrue(adPaused());
        game.resume();
        assertFalse(adPaused());
        game.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(Var.adView, "listener"));
    }
}
