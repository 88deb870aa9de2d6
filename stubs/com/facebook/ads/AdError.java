package com.facebook.ads;

/*
 * Stand-in for Meta Audience Network (an ad service, not rebuilt; see README): only the members
 * SWavesAds calls.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
