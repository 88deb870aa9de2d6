package com.google.android.gms.ads;

/*
 * Stand-in for Google AdMob (an ad service, not rebuilt; see README): only the members SWavesAds
 * calls.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
