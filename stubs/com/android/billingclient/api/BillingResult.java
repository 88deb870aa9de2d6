package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (not served here; see README): only the members the billing
 * helper calls. It answers on the calling thread.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
