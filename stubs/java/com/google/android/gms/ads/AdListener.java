// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad ever fills.
package com.google.android.gms.ads;

/** Receives an ad's events; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
