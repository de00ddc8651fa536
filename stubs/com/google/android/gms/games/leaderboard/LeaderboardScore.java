// Stand-in for a Play Games leaderboard score.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) { this.rawScore = rawScore; }

    /** The raw score. */
    public long getRawScore() { return rawScore; }
}
