/*
 * Sets timed texts and moves Robolectric's clock past their end times, so that Game.draw shows and
 * then drops each text. A second test checks that the renderer clears the frame-waiting flag.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SurfaceMessagesTest {
    @Test
    public void messagesShowUntilTheirEndAndTheStatusMessageClears() throws Exception {
        Game.start();
        // The message lasts 6000 ms and the status message lasts 5000 ms. Steps of 5000 ms and
        // then 1000 ms reach each end in turn.
        Var.messageText = "New best on Easy!";
        Var.messageEndTime = SystemClock.elapsedRealtime() + 6000;
        Var.statusMessage = "Connect to internet to save records/achievements.";
        Var.statusMessageExpiry = SystemClock.elapsedRealtime() + 5000;
        List<String> texts = new ArrayList<>();

        Game.draw(texts);
        // The first drawn text is skipped. The message and then the status message must follow it.
        assertEquals(List.of("New best on Easy!", "Connect to internet to save records/achievements."), texts.subList(1, 3));

        // The clock now equals the status expiry exactly, and the status message is expected to be
        // gone at that point. The message still has 1000 ms left.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        texts.clear();
        Game.draw(texts);
        assertEquals(List.of("New best on Easy!"), texts.subList(1, 2));
        // Only the first text and the message remain.
        assertEquals(2, texts.size());
        // Drawing clears the status message field itself, not only its display.
        assertNull(Var.statusMessage);

        // This reaches the message end time, so only the first text is left.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        texts.clear();
        Game.draw(texts);
        assertEquals(1, texts.size());
    }

    @Test
    public void theRendererReleasesEveryFrame() throws Exception {
        Game.start();
        // Marks a frame as waiting and expects the renderer to clear the flag on its own.
        Var.frameWaiting = true;
        Game.waitFor("the frame to be released", () -> !Var.frameWaiting);
        assertFalse(Var.frameWaiting);
    }
}
