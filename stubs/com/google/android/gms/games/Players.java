// Stand-in for the Play Games players API: the signed-in player's id.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    /** The id of the player signed in through the client. */
    public String getCurrentPlayerId(GoogleApiClient client) { return client.playerId; }
}
