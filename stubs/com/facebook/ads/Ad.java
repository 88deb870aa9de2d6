package com.facebook.ads;

/*
 * Stand-in for Meta Audience Network (an ad service, not rebuilt; see README): only the members
 * SWavesAds calls.
 */
public interface Ad {
}
