// Stand-in for the Play Games sign-in helper: it starts signed out and signs in one player, whose id
// is the system property pocketcar.player (default "player1"), so that a run can be another player.
package com.google.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private final BaseGameActivity activity;
    private final GoogleApiClient client = new GoogleApiClient();
    boolean debugLog;
    int maxAutoSignInAttempts;

    GameHelper(BaseGameActivity activity) { this.activity = activity; }

    public boolean isSignedIn() { return client.playerId != null; }

    public GoogleApiClient getApiClient() { return client; }

    /** Starts a sign-in; it succeeds at once. */
    public void beginUserInitiatedSignIn() {
        client.playerId = System.getProperty("pocketcar.player", "player1");
        activity.onSignInSucceeded();
    }

    /** Signs out. */
    public void signOut() { client.playerId = null; }

    /** Turns debug logging on or off. */
    public void enableDebugLog(boolean enabled) { debugLog = enabled; }

    /** The number of automatic sign-in tries. */
    public void setMaxAutoSignInAttempts(int attempts) { maxAutoSignInAttempts = attempts; }
}
