// Stand-in for the ad SDK's listener: the events an ad view reports, under the names the game calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad failed to load with this error code. */
    public void a(int errorCode) { }
    /** The ad loaded. */
    public void a() { }
    public void b() { }
    public void c() { }
    public void d() { }
}
