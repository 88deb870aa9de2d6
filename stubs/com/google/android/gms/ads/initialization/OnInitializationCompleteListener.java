package com.google.android.gms.ads.initialization;

/*
 * Stand-in for Google AdMob (an ad service, not rebuilt; see README): only the members SWavesAds
 * calls.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
