// Stand-in for the ad SDK's ad sizes: only the banner that the game asks for.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    AdSize(int width, int height) { this.width = width; this.height = height; }
}
