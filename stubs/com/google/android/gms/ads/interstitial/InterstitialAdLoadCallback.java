package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/*
 * Stand-in for Google AdMob (an ad service, not rebuilt; see README): only the members SWavesAds
 * calls.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
