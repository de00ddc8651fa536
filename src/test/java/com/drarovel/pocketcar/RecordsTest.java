package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Test
    public void aRoundsRecordsAreSavedEncryptedAndReadBackAtTheNextStart() throws Exception {
        Game.start();
        Game.play(Var.normButton);
        Var.progressLevel = 3;
        Game.waitFor("some points", () -> Var.currentScore > 2);
        Game.runOutOfEnergy();
        int best = 4 * (int) Var.currentScore;
        assertEquals(best, Var.mode2BestScore);
        assertTrue(Var.mode2AchievementLow && Var.mode2AchievementHigh);
        assertEquals("Achievement: 2 refills on Norm", Var.messageText);
        assertEquals(Color.GREEN, Var.messagePaint.getColor());
        byte[] file = Files.readAllBytes(new File(Var.filesDir, "data.dat").toPath());
        assertFalse(new String(file, StandardCharsets.ISO_8859_1).contains("0000"));

        Var.mode2BestScore = 0;
        Var.mode2AchievementLow = Var.mode2AchievementHigh = false;
        Game.start();
        assertEquals(best, Var.mode2BestScore);
        assertTrue(Var.mode2AchievementLow && Var.mode2AchievementHigh);
        assertEquals(2, Var.difficulty);
    }

    @Test
    public void settingsAreSavedOnStopAndReadAtStart() {
        ActivityController<Main> game = Game.start();
        Var.soundCheckBox.performClick();
        game.pause().stop();
        Var.soundEnabled = true;
        Game.start();
        assertFalse(Var.soundEnabled);
        assertFalse(Var.soundCheckBox.isChecked());
    }

    @Test
    public void aMissingShortOrDamagedFileResetsTheRecordsAndSettings() throws Exception {
        Game.start();
        File data = new File(Var.filesDir, "data.dat");
        for (int kind = 0; kind < 3; kind++) {
            Var.mode1BestScore = 40;
            Var.mode3AchievementHigh = true;
            Var.difficulty = 3;
            if (kind == 0) data.delete();
            if (kind == 1) {
                Var.dataBuffer = "0000000000000040".getBytes();
                assertTrue(Support.encryptData() && Support.writeFile("data.dat"));
            }
            if (kind == 2) Files.write(data.toPath(), new byte[400]);
            assertFalse(Support.loadGameData());
            assertEquals(0, Var.mode1BestScore);
            assertFalse(Var.mode3AchievementHigh);
            assertEquals(0, Var.difficulty);
        }
        Files.write(new File(Var.filesDir, "settings.bin").toPath(), new byte[48]);
        Var.soundEnabled = false;
        assertFalse(Support.loadSettings());
        assertTrue(Var.soundEnabled);
    }

    @Test
    public void roundResultsEarnByDifficultyAndTheFirstNewRecordPicksTheMessage() {
        Game.start();
        Var.paused = true;
        Var.difficulty = 3;
        Var.progressLevel = 2;
        Var.currentScore = 12.7f;
        Var.mode3BestScore = 48;
        SC.syncProgress(false);
        assertTrue(Var.mode3AchievementLow && Var.mode3AchievementHigh);
        assertEquals("Achievement: 1 refill on Hard", Var.messageText);
        assertEquals(48, Var.mode3BestScore);

        Var.difficulty = 1;
        Var.mode1BestScore = 44;
        SC.syncProgress(false);
        assertFalse(Var.mode1AchievementLow);
        assertEquals(48, Var.mode1BestScore);
        assertEquals("New best on Easy!", Var.messageText);

        Var.gameState = 0;
        Var.messageText = null;
        Var.currentScore = 13;
        SC.syncProgress(false);
        assertEquals(52, Var.mode1BestScore);
        assertEquals(null, Var.messageText);

        Var.submitBlocked = 1;
        Var.difficulty = 2;
        SC.syncProgress(false);
        assertTrue(Var.mode2AchievementLow);
        assertEquals(Color.RED, Var.messagePaint.getColor());

        Var.difficulty = 0;
        Var.currentScore = 999;
        SC.syncProgress(false);
        assertEquals(52, Var.mode1BestScore);
        assertEquals(52, Var.mode2BestScore);
    }
}
