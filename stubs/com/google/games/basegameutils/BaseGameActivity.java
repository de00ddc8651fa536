// Stand-in for the Play Games base activity: it owns the sign-in helper and hears how sign-in ends.
package com.google.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    /** The sign-in helper. */
    protected GameHelper mHelper = new GameHelper(this);

    /** The sign-in helper. */
    public GameHelper getGameHelper() { return mHelper; }

    /** The api client. */
    public GoogleApiClient getApiClient() { return mHelper.getApiClient(); }

    /** Sign-in failed or ended. */
    public void onSignInFailed() { }

    /** Sign-in succeeded. */
    public void onSignInSucceeded() { }
}
