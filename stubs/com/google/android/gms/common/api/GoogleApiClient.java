// Stand-in for the Play services client: it only knows which player is signed in through it.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    /** The signed-in player's id, null while signed out. */
    public String playerId;
}
