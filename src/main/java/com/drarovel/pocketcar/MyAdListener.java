/*
 * Records in the shared Var.adStatus whether the banner ad last loaded (0) or which load error
 * occurred (1 to 4). Main reads it before pausing or resuming the ad view.
 */
package com.drarovel.pocketcar;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class MyAdListener extends AdListener {
  private Context context;

  public MyAdListener(Context context) {
    super();
    this.context = context;
  }

  // This method gets invoked when an ad has failed to load:
  @Override
  public void onAdFailedToLoad(int errorCode) {
    // Each of the four known error codes maps to its own status value. Any other code leaves
    // adStatus unchanged.
    switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
        Var.adStatus = 1;
        break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
        Var.adStatus = 2;
        break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
        Var.adStatus = 3;
        break;
        case AdRequest.ERROR_CODE_NO_FILL:
        Var.adStatus = 4;
        break;
      }
  }

  // Remaining AdListener callbacks
  @Override
  public void onAdClosed() {
  }
  @Override
  public void onAdLeftApplication() {

  }
  @Override
  public void onAdLoaded() {
    // A successful load sets status 0, which lets Main pause and resume the ad view.
    Var.adStatus = 0;
  }
  @Override
  public void onAdOpened() {

  }
}
