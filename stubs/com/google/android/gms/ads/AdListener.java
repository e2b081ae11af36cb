/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. This build never shows
 * ads (BuildConfig.SHOW_AD is false): nothing is ever requested and no ad ever loads.
 */
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has load-failure and open callbacks; only onAdLoaded is here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
