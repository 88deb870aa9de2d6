/*
 * Pairs a Google Play Billing result with its purchase list; the constructor stores both
 * references as given, with no null checks.
 */
package com.drasano.swsdk.iap;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class SWGooglePlayQueryPurchasesCallback {

    BillingResult billingResult;
    List<Purchase> purchases;

    public SWGooglePlayQueryPurchasesCallback(BillingResult billingResult, List<Purchase> purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

}
