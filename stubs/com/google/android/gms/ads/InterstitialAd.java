/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. This build never shows
 * ads (BuildConfig.SHOW_AD is false): nothing is ever requested and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that is never loaded, so show() has nothing to show. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, unlike the SDK, which returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
