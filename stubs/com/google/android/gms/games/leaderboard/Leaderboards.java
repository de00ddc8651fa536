// Stand-in for the Play Games leaderboards API: keeps, per player and in memory, the best score
// submitted to each board.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private final Map<String, Long> best = new HashMap<String, Long>();

    public static class LoadPlayerScoreResult {
        private final Status status;
        private final LeaderboardScore score;

        public LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            this.status = status;
            this.score = score;
        }

        public Status getStatus() { return status; }
        public LeaderboardScore getScore() { return score; }
    }

    /** The intent of the leaderboards screen. */
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) { return new Intent("pocketcar.stub.LEADERBOARDS"); }

    /** Submits a score for the signed-in player; the board keeps the best. */
    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (client.playerId == null) return;
        Long old = best.get(client.playerId + "/" + leaderboardId);
        if ((old == null) || (score > old)) best.put(client.playerId + "/" + leaderboardId, score);
    }

    /**
     * This stub ignores span and collection and gives the best score held in memory for the
     * player, unlike Play Games, whose server keeps scores for each time span and collection.
     */
    public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
        if (client.playerId == null)
            return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
        Long score = best.get(client.playerId + "/" + leaderboardId);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(new Status(GamesStatusCodes.STATUS_OK), (score == null) ? null : new LeaderboardScore(score)));
    }
}
