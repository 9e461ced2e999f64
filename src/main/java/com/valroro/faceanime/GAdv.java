package com.valroro.faceanime;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad: one is loaded from the start, shown on request when it has loaded, and the
 * next is loaded when it closes.
 */
public class GAdv {

    private final InterstitialAd interstitial;
    private final Handler handler = new Handler();

    public GAdv(Activity activity) {
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAD();
            }
        });
        loadAD();
    }

    private void loadAD() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void showAD(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial.isLoaded())
                    interstitial.show();
            }
        }, delay);
    }
}
