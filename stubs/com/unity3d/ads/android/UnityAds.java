package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK, which no registry here serves and which is not rebuilt: no video
 * is ever ready by itself. Only a test's own call to prepareVideo makes one ready; show() then
 * plays it to the listener to its end, skipped or not as that call said.
 */
public class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean ready = false;
    private static boolean skipped;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return ready;
    }

    public static boolean canShowAds() {
        return ready;
    }

    public static void prepareVideo(boolean skip) {
        ready = true;
        skipped = skip;
    }

    public static boolean show() {
        if (!ready)
            return false;
        ready = false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted("reward", skipped);
        listener.onHide();
        return true;
    }
}
