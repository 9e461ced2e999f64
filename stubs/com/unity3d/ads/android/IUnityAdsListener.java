package com.unity3d.ads.android;

/** Stand-in for the Unity Ads listener (see UnityAds). */
public interface IUnityAdsListener {
    void onHide();
    void onShow();
    void onVideoStarted();
    void onVideoCompleted(String rewardItemKey, boolean skipped);
    void onFetchCompleted();
    void onFetchFailed();
}
