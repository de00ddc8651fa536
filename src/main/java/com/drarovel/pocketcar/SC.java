/*
 * Keeps the player's local progress, meaning per-difficulty achievement flags and best scores held
 * in static fields of Var, in step with Play Games achievements and leaderboards. After a round,
 * syncProgress(false) checks the current difficulty's thresholds, unlocks or submits online when
 * allowed, picks at most one on-screen message and saves. On sign-in, syncProgress(true) either
 * clears progress for a new player id or starts asynchronous loads. Their callbacks hand the
 * results to processAchievements and processLeaderboardScore, which merge in both directions and
 * persist through Support.saveGameData.
 */
package com.drarovel.pocketcar;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;

/**
 * Holds only static helpers, and nothing here uses an Application instance or its lifecycle.
 */
public class SC extends Application {

    /**
     * With initialSync false, this checks the thresholds of the current difficulty after play. With
     * true, it merges local state with the server. A difficulty outside 1 to 3 records nothing new.
     */
    public static void syncProgress(boolean initialSync) {
        // Each milestone flag is set locally whether or not the online unlock can be sent, so a
        // signed-out or blocked player still earns it.
        if (!initialSync) {
            // Chooses at most one message. A value of 0 means none, and 1 to 9 pick
            // achievementMessages[event - 1]. The low achievement sets it outright and later
            // checks only fill it while it is still 0, so when two milestones are reached at once,
            // the low one's message wins.
            int event = 0;

            switch (Var.difficulty) {

                case 1:
                    // The level thresholds differ by difficulty: 3 and 4 here, 2 and 3 for
                    // difficulty 2, and 1 and 2 for difficulty 3.
                    if ((Var.progressLevel >= 3) && (!Var.mode1AchievementLow)) {
                        Var.mode1AchievementLow = true;
                        event = 1;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Achievements.unlock(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQBA");
                    }
                    if ((Var.progressLevel >= 4) && (!Var.mode1AchievementHigh)) {
                        Var.mode1AchievementHigh = true;
                        if (event == 0) event = 2;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Achievements.unlock(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQBQ");
                    }
                    // The float score is truncated before it is compared with the stored best
                    // divided by 4. For example, currentScore 37.8 gives 37 and a stored 120 gives
                    // 30, so the best becomes 148 and 37 is submitted.
                    if ((int) Var.currentScore > Var.mode1BestScore / 4) {
                        Var.mode1BestScore = 4 * (int) Var.currentScore;
                        // A new best produces a message only when no achievement did and gameState
                        // is 1.
                        if ((event == 0) && (Var.gameState == 1)) event = 7;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Leaderboards.submitScore(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQAA", Var.mode1BestScore / 4);
                    }
                    break;

                case 2:
                    if ((Var.progressLevel >= 2) && (!Var.mode2AchievementLow)) {
                        Var.mode2AchievementLow = true;
                        event = 3;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Achievements.unlock(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQBg");
                    }
                    if ((Var.progressLevel >= 3) && (!Var.mode2AchievementHigh)) {
                        Var.mode2AchievementHigh = true;
                        if (event == 0) event = 4;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Achievements.unlock(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQBw");
                    }
                    if ((int) Var.currentScore > Var.mode2BestScore / 4) {
                        Var.mode2BestScore = 4 * (int) Var.currentScore;
                        if ((event == 0) && (Var.gameState == 1)) event = 8;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Leaderboards.submitScore(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQAQ", Var.mode2BestScore / 4);
                    }
                    break;

                case 3:
                    if ((Var.progressLevel >= 1) && (!Var.mode3AchievementLow)) {
                        Var.mode3AchievementLow = true;
                        event = 5;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Achievements.unlock(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQCA");
                    }
                    if ((Var.progressLevel >= 2) && (!Var.mode3AchievementHigh)) {
                        Var.mode3AchievementHigh = true;
                        if (event == 0) event = 6;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Achievements.unlock(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQCQ");
                    }
                    if ((int) Var.currentScore > Var.mode3BestScore / 4) {
                        Var.mode3BestScore = 4 * (int) Var.currentScore;
                        if ((event == 0) && (Var.gameState == 1)) event = 9;
                        if (Var.gameHelper.isSignedIn() && (Var.submitBlocked == 0))
                            Games.Leaderboards.submitScore(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQAg", Var.mode3BestScore / 4);
                    }
                    break;
            }

            // Data is saved when something new was recorded, and also whenever gameState is 1,
            // even if nothing changed.
            if ((event > 0) || (Var.gameState == 1)) {

                if (event > 0) {
                    // The colour shows whether the news could reach the server: red while
                    // submitBlocked is nonzero, green otherwise.
                    if (Var.submitBlocked != 0)
                        Var.messagePaint.setARGB(0xFF, 0xFF, 0, 0);
                    else
                        Var.messagePaint.setARGB(0xFF, 0, 0xFF, 0);
                    Var.messageText = Var.achievementMessages[event - 1];
                    // The message shows for 6000 ms of elapsed realtime, a clock that keeps
                    // counting while the device sleeps.
                    Var.messageEndTime = SystemClock.elapsedRealtime() + 6000;
                }

                Support.saveGameData(false);
            }

        } else {

            // When signed out or blocked, merging is skipped entirely and local data stays as it
            // is.
            if ((Var.gameHelper.isSignedIn() == true) && (Var.submitBlocked == 0)) {

                // If all three bests are 0 and there is no saved data to load, an initial save is
                // written with the true flag.
                if ((Var.mode1BestScore + Var.mode3BestScore + Var.mode2BestScore == 0) && (Support.loadGameData() == false))
                    Support.saveGameData(true);

                // A different signed-in player starts with fresh local progress
                if ((Var.savedPlayerId.equals(Var.currentPlayerId) == false) && (Var.currentPlayerId != null)) {
                    // The new id is recorded first so that the recursive call below sees matching
                    // ids and takes the load branch. This stops the recursion after one level.
                    Var.savedPlayerId = Var.currentPlayerId;
                    Var.mode1BestScore = 0;
                    Var.mode2BestScore = 0;
                    Var.mode3BestScore = 0;
                    Var.currentScore = 0f;
                    Var.mode1AchievementLow = false;
                    Var.mode1AchievementHigh = false;
                    Var.mode2AchievementLow = false;
                    Var.mode2AchievementHigh = false;
                    Var.mode3AchievementLow = false;
                    Var.mode3AchievementHigh = false;
                    Support.saveGameData(true);
                    // Re-enters to pull the new player's achievements and scores into the cleared
                    // state.
                    syncProgress(true);
                } else {

                    if (Var.currentPlayerId != null) {

                        // The four loads are asynchronous and their callbacks may finish in any
                        // order. Each callback touches its own fields and saves separately.
                        PendingResult<LoadAchievementsResult> PR = Games.Achievements.load(Var.gameHelper.getApiClient(), false);
                        PR.setResultCallback(new ResultCallback<LoadAchievementsResult>() {
                            @Override
                            public void onResult(LoadAchievementsResult result) {
                                processAchievements(result);
                            }
                        });

                        // The id passed to the handler must match the leaderboard loaded, because
                        // it selects which best score is merged.
                        PendingResult<LoadPlayerScoreResult> PS = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQAA", 2, 0);
                        PS.setResultCallback(new ResultCallback<LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(LoadPlayerScoreResult result) {
                                processLeaderboardScore(result, "CgkIzuHohIocEAIQAA");
                            }
                        });

                        PS = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQAQ", 2, 0);
                        PS.setResultCallback(new ResultCallback<LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(LoadPlayerScoreResult result) {
                                processLeaderboardScore(result, "CgkIzuHohIocEAIQAQ");
                            }
                        });

                        PS = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(Var.gameHelper.getApiClient(), "CgkIzuHohIocEAIQAg", 2, 0);
                        PS.setResultCallback(new ResultCallback<LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(LoadPlayerScoreResult result) {
                                processLeaderboardScore(result, "CgkIzuHohIocEAIQAg");
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Merges achievement flags in both directions. A server unlock sets the local flag, and a
     * local flag whose server achievement is still locked is unlocked online. Flags are only ever
     * set to true here, and ids other than the six listed are ignored.
     */
    public static void processAchievements(LoadAchievementsResult result) {

        // A failed or empty result changes nothing and saves nothing.
        if ((result != null) && (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) && (result.getAchievements() != null) ) {
            AchievementBuffer Buff = result.getAchievements();

            for (Achievement item : Buff) {
                String id = item.getAchievementId();

                if (item.getState() == Achievement.STATE_UNLOCKED) {

                    switch (id) {
                        case "CgkIzuHohIocEAIQBA":
                            Var.mode1AchievementLow = true;
                            break;
                        case "CgkIzuHohIocEAIQBg":
                            Var.mode2AchievementLow = true;
                            break;
                        case "CgkIzuHohIocEAIQCA":
                            Var.mode3AchievementLow = true;
                            break;
                        case "CgkIzuHohIocEAIQBw":
                            Var.mode2AchievementHigh = true;
                            break;
                        case "CgkIzuHohIocEAIQBQ":
                            Var.mode1AchievementHigh = true;
                            break;
                        case "CgkIzuHohIocEAIQCQ":
                            Var.mode3AchievementHigh = true;
                            break;
                    }

                } else {
                    // Unlock on the server what was already earned locally
                    boolean unlock = false;

                    switch (id) {
                        case "CgkIzuHohIocEAIQBA":
                            if (Var.mode1AchievementLow == true) unlock = true;
                            break;
                        case "CgkIzuHohIocEAIQBg":
                            if (Var.mode2AchievementLow == true) unlock = true;
                            break;
                        case "CgkIzuHohIocEAIQCA":
                            if (Var.mode3AchievementLow == true) unlock = true;
                            break;
                        case "CgkIzuHohIocEAIQBw":
                            if (Var.mode2AchievementHigh == true) unlock = true;
                            break;
                        case "CgkIzuHohIocEAIQBQ":
                            if (Var.mode1AchievementHigh == true) unlock = true;
                            break;
                        case "CgkIzuHohIocEAIQCQ":
                            if (Var.mode3AchievementHigh == true) unlock = true;
                            break;
                    }

                    // This unlock checks neither sign-in nor submitBlocked itself. Its caller, the
                    // initial-sync branch of syncProgress, checks both before loading.
                    if (unlock == true)
                        Games.Achievements.unlock(Var.gameHelper.getApiClient(), id);
                }
            }
            // A single save covers every flag changed in the loop.
            Support.saveGameData(false);
            // Release frees the buffer's data, so no Achievement item from it may be used
            // afterwards.
            Buff.release();
        }
    }

    /**
     * Keeps the higher of the server score and the local best for one leaderboard. A larger server
     * score replaces the local one; otherwise the local value is submitted.
     */
    public static void processLeaderboardScore(LoadPlayerScoreResult result, String leaderboard) {

        if ((result != null) && (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)) {
            long S = 0;
            // A missing score counts as 0, so any local best, even 0, is submitted.
            if (result.getScore() != null)
                S = result.getScore().getRawScore();

            // Local best scores are stored multiplied by 4; the leaderboards hold the plain value
            switch (leaderboard) {
                // A leaderboard id that matches no case changes nothing.
                case "CgkIzuHohIocEAIQAA":
                    // For example, with a server score of 50 and a local 160, 40 < 50, so the
                    // local best becomes 200 and is saved. With a local 240, 60 is not below 50,
                    // so 60 is submitted. Equal values are also resubmitted.
                    if (Var.mode1BestScore / 4 < S) {
                        Var.mode1BestScore = (int) (S * 4);
                        Support.saveGameData(false);
                    } else
                        Games.Leaderboards.submitScore(Var.gameHelper.getApiClient(), leaderboard, Var.mode1BestScore / 4);
                    break;
                case "CgkIzuHohIocEAIQAQ":
                    if (Var.mode2BestScore / 4 < S) {
                        Var.mode2BestScore = (int) (S * 4);
                        Support.saveGameData(false);
                    } else
                        Games.Leaderboards.submitScore(Var.gameHelper.getApiClient(), leaderboard, Var.mode2BestScore / 4);
                    break;
                case "CgkIzuHohIocEAIQAg":
                    if (Var.mode3BestScore / 4 < S) {
                        Var.mode3BestScore = (int) (S * 4);
                        Support.saveGameData(false);
                    } else
                        Games.Leaderboards.submitScore(Var.gameHelper.getApiClient(), leaderboard, Var.mode3BestScore / 4);
                    break;
            }
        }
    }

}
