/*
 * SWGooglePlayConsumeListener ties one consume or acknowledge call to the purchase it finishes, by
 * keeping the product id, order id and original JSON fixed from construction. Its two response
 * handlers log only the response code and order id, and only at DEBUG, which callSwsdkLog prints
 * only while debugging is on. toJson gives a caller a description of the purchase to pass on.
 */
package com.drasano.swsdk.iap;

import static com.drasano.swsdk.iap.SWGooglePlayIAPHelperUtil.callSwsdkLog;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consume and acknowledge listener that remembers which purchase it finishes. The base handlers
 * only log; the helper overrides them to report the result.
 */
public class SWGooglePlayConsumeListener implements ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Set once in the constructor and never changed, so one listener always describes one
     * purchase.
     */
    private final String productId;
    private final String orderId;
    private final String originalJson;

    public SWGooglePlayConsumeListener(String productId, String orderId, String originalJson) {
        this.productId = productId;
        this.orderId = orderId;
        this.originalJson = originalJson;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The purchase token is not used; orderId is what identifies the purchase in the log.
        callSwsdkLog("Consume response, code : " + billingResult.getResponseCode() + ", order id : " + orderId, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        callSwsdkLog("Acknowledge response, code : " + billingResult.getResponseCode() + ", order id : " + orderId, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
    }

    /**
     * The finished purchase as JSON: productId, orderId and originalJson.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so a null orderId leaves "orderId" out instead
        // of writing null.
        try {
            json.put("productId", productId);
            json.put("orderId", orderId);
            json.put("originalJson", originalJson);
        } catch (JSONException e) {
            // The error is logged, and the keys put before the failure are still returned.
            callSwsdkLog("Create consume json string failed. \n" + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
        }
        return json.toString();
    }
}
