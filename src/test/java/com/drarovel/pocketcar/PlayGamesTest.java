/*
 * Tests sign-in, sign-out, the menu's buttons, and how local records merge with the Play Games
 * server's achievements and leaderboard scores. Helpers make a client for a player id, read that
 * player's unlocked achievement ids and board score, and sign in by setting the system property
 * pocketcar.player before clicking the sign-in button. Local best scores are four times the
 * server's: a server score of 5 stands for a local 40. Records set through one client are read
 * back through another with the same player id.
 */
package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Sign-in and the server's records, with the Play Games stand-in as the server. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Achievement ids the tests look for on the server or set there.
     */
    static final String EASY_LOW = "CgkIzuHohIocEAIQBA", EASY_HIGH = "CgkIzuHohIocEAIQBQ", NORM_LOW = "CgkIzuHohIocEAIQBg",
        NORM_HIGH = "CgkIzuHohIocEAIQBw", HARD_LOW = "CgkIzuHohIocEAIQCA";
    /**
     * Leaderboard ids, one per difficulty.
     */
    static final String EASY = "CgkIzuHohIocEAIQAA", NORM = "CgkIzuHohIocEAIQAQ", HARD = "CgkIzuHohIocEAIQAg";

    private static GoogleApiClient server(String player) {
        GoogleApiClient client = new GoogleApiClient();
        client.playerId = player;
        return client;
    }

    /**
     * The set is filled in the result callback, so it is complete on return only if the callback
     * has already run.
     */
    private static Set<String> unlocked(String player) {
        Set<String> ids = new HashSet<>();
        Games.Achievements.load(server(player), false).setResultCallback(result -> {
            for (Achievement item : result.getAchievements()) if (item.getState() == Achievement.STATE_UNLOCKED) ids.add(item.getAchievementId());
        });
        return ids;
    }

    private static long score(String player, String board) {
        long[] score = {-1};
        // Stays -1 if no result callback has run.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(server(player), board, 2, 0).setResultCallback(result -> score[0] = result.getScore().getRawScore());
        return score[0];
    }

    private static void signIn(String player) {
        // The player id is handed over in the system property pocketcar.player before the sign-in
        // click.
        System.setProperty("pocketcar.player", player);
        Var.signInButton.performClick();
    }

    /**
     * Signed in means the sign-in button is hidden and the sign-out, achievements and leaderboards
     * buttons are shown; signed out means the reverse.
     */
    private static void assertMenuSignedIn(boolean signedIn) {
        assertEquals(signedIn, Var.gameHelper.isSignedIn());
        assertEquals(signedIn ? View.GONE : View.VISIBLE, Var.signInButton.getVisibility());
        for (View button : new View[] {Var.signOutButton, Var.achievementsButton, Var.leaderboardsButton})
            assertEquals(signedIn ? View.VISIBLE : View.GONE, button.getVisibility());
    }

    @Test
    public void signInSwapsTheButtonsAndMergesLocalAndServerRecords() {
        Game.start();
        // The saved player id is all zeros here.
        Var.savedPlayerId = "0000000000000000";
        // The server holds Easy's high achievement and scores 5 on Easy and 20 on Norm. Locally
        // there is only Easy's low achievement and an Easy best of 40.
        Games.Achievements.unlock(server("anna"), EASY_HIGH);
        Games.Leaderboards.submitScore(server("anna"), EASY, 5);
        Games.Leaderboards.submitScore(server("anna"), NORM, 20);
        Var.mode1AchievementLow = true;
        Var.mode1BestScore = 40;
        signIn("anna");
        // The player id is padded on the left with zeros to 16 characters: four letters plus
        // twelve zeros.
        assertEquals("000000000000anna", Var.currentPlayerId);
        assertEquals(Var.currentPlayerId, Var.savedPlayerId);
        assertMenuSignedIn(true);
        // The merge runs both ways. The server's Easy high achievement reaches the device, and the
        // local Easy low one reaches the server.
        assertTrue(Var.mode1AchievementHigh);
        assertTrue(unlocked("anna").contains(EASY_LOW));
        // Norm's server score 20 becomes a local 80. The local Easy 40 goes up as 10, replacing
        // the server's lower 5.
        assertEquals(80, Var.mode2BestScore);
        assertEquals(10, score("anna", EASY));
    }

    @Test
    public void anotherPlayerStartsFreshAndTakesTheirServerState() {
        Game.start();
        // The saved id belongs to a different player than the one signing in.
        Var.savedPlayerId = "000000000000anna";
        Var.mode1BestScore = 400;
        Var.mode2AchievementLow = true;
        Games.Leaderboards.submitScore(server("bert"), EASY, 50);
        Games.Achievements.unlock(server("bert"), EASY_LOW);
        signIn("bert");
        assertEquals("000000000000bert", Var.savedPlayerId);
        // The local 400 and Norm low achievement are dropped. The server's 50 becomes 200, and its
        // Easy low achievement comes down; the dropped Norm low never reaches the server.
        assertEquals(200, Var.mode1BestScore);
        assertTrue(Var.mode1AchievementLow);
        assertFalse(Var.mode2AchievementLow);
        assertFalse(unlocked("bert").contains(NORM_LOW));
    }

    @Test
    public void aRoundsResultsReachTheServerWhileSignedIn() throws Exception {
        Game.start();
        signIn("cleo");
        Game.play(Var.hardButton);
        // Set right after the countdown, before the round earns points.
        Var.progressLevel = 1;
        Game.waitFor("some points", () -> Var.currentScore > 2);
        Game.runOutOfEnergy();
        // After the round, Hard's low achievement is on the server, and the server's Hard score is
        // the stored best divided by four.
        assertTrue(unlocked("cleo").contains(HARD_LOW));
        assertEquals(Var.mode3BestScore / 4, score("cleo", HARD));
    }

    @Test
    public void signOutShowsSignInAgain() {
        Game.start();
        signIn("dana");
        Var.signOutButton.performClick();
        assertMenuSignedIn(false);
    }

    @Test
    public void theScreensOpenOnlyWhileSignedIn() {
        Main main = Game.start().get();
        Var.achievementsButton.performClick();
        Var.leaderboardsButton.performClick();
        // While signed out, neither button starts an activity.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        signIn("erik");
        Var.achievementsButton.performClick();
        IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        // Once signed in, each screen opens with its intent and its request code, 5001 for
        // achievements and 5002 for leaderboards.
        assertEquals(Games.Achievements.getAchievementsIntent(Var.gameHelper.getApiClient()).getAction(), screen.intent.getAction());
        assertEquals(Var.achievementsRequest, screen.requestCode);
        Var.leaderboardsButton.performClick();
        screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Games.Leaderboards.getAllLeaderboardsIntent(Var.gameHelper.getApiClient()).getAction(), screen.intent.getAction());
        assertEquals(Var.leaderboardsRequest, screen.requestCode);
    }

    @Test
    public void processAchievementsMergesOnlyAnOkResult() {
        Game.start();
        signIn("finn");
        // Local Norm high is true, while Norm low stays false.
        Var.mode2AchievementHigh = true;
        SC.processAchievements(null);
        SC.processAchievements(new LoadAchievementsResult(new Status(2), new AchievementBuffer(List.of(new Achievement(HARD_LOW, Achievement.STATE_UNLOCKED)))));
        // A null result and one with status 2 leave Hard's low achievement unset.
        assertFalse(Var.mode3AchievementLow);
        SC.processAchievements(new LoadAchievementsResult(new Status(0), new AchievementBuffer(List.of(new Achievement(HARD_LOW, Achievement.STATE_UNLOCKED),
            new Achievement(NORM_HIGH, Achievement.STATE_REVEALED), new Achievement(NORM_LOW, Achievement.STATE_REVEALED), new Achievement("other", Achievement.STATE_UNLOCKED)))));
        // From the status 0 result, the unlocked Hard low comes down to the device.
        assertTrue(Var.mode3AchievementLow);
        // Only Norm high, true locally and merely revealed on the server, is unlocked on the
        // server. Norm low stays revealed, and the unknown id is ignored.
        assertEquals(Set.of(NORM_HIGH), unlocked("finn"));
    }

    @Test
    public void processLeaderboardScoreKeepsTheHigherScoreOfEachBoard() {
        Game.start();
        signIn("gina");
        // Every local best is 40, which is 10 on the server's scale.
        Var.mode1BestScore = Var.mode2BestScore = Var.mode3BestScore = 40;
        SC.processLeaderboardScore(new LoadPlayerScoreResult(new Status(0), new LeaderboardScore(12)), EASY);
        // A server score of 12 beats 40 / 4 = 10, so the local Easy best becomes 12 * 4 = 48.
        assertEquals(48, Var.mode1BestScore);
        SC.processLeaderboardScore(new LoadPlayerScoreResult(new Status(0), new LeaderboardScore(10)), NORM);
        // A server score of 10 equals the local 40 / 4, so both keep their value.
        assertEquals(40, Var.mode2BestScore);
        assertEquals(10, score("gina", NORM));
        SC.processLeaderboardScore(new LoadPlayerScoreResult(new Status(0), null), HARD);
        // With no server score at all, the local 40 goes up as 10.
        assertEquals(10, score("gina", HARD));
        SC.processLeaderboardScore(new LoadPlayerScoreResult(new Status(2), new LeaderboardScore(99)), EASY);
        SC.processLeaderboardScore(null, EASY);
        // A result with status 2 and a null result leave Easy at 48.
        assertEquals(48, Var.mode1BestScore);
    }
}
