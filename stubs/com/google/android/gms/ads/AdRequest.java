package com.google.android.gms.ads;

/** Stand-in for the interstitial ad SDK's request (see InterstitialAd). */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
