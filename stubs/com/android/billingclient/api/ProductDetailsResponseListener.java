package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for Google Play Billing (not served here; see README): only the members the billing
 * helper calls. It answers on the calling thread.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
