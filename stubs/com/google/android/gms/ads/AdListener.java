package com.google.android.gms.ads;

/** Stand-in for the interstitial ad SDK's listener (see InterstitialAd). */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
