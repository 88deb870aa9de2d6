package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (not served here; see README): only the members the billing
 * helper calls. It answers on the calling thread.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
