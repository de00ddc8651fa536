// Stand-in for the ad SDK's listener: the events an ad view reports, under the SDK's names.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad failed to load with this error code. */
    public void onAdFailedToLoad(int errorCode) { }
    /** The ad loaded. */
    public void onAdLoaded() { }
    public void onAdClosed() { }
    public void onAdLeftApplication() { }
    public void onAdOpened() { }
}
