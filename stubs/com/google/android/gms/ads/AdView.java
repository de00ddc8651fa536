// Stand-in for the ad SDK's banner view: a plain view that shows no ad; loading tells the listener
// that the ad loaded, unless the ad is paused.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private AdSize size = AdSize.BANNER;
    private boolean paused;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { }
    public void setAdSize(AdSize adSize) { size = adSize; }
    public void setAdListener(AdListener adListener) { listener = adListener; }

    /** Loads an ad. */
    public void loadAd(AdRequest request) { if ((listener != null) && !paused) listener.onAdLoaded(); }
    /** Pauses the ad. */
    public void pause() { paused = true; }
    /** Resumes the ad. */
    public void resume() { paused = false; }
    /** Destroys the ad. */
    public void destroy() { listener = null; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
