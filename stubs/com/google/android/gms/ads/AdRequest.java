package com.google.android.gms.ads;

/*
 * Stand-in for Google AdMob (an ad service, not rebuilt; see README): only the members SWavesAds
 * calls.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
