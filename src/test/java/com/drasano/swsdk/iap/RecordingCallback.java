/*
 * Implements every SWGooglePlayIAPHelperCallback method by appending one entry to calls. Tests can
 * then compare the exact sequence of callbacks or pull out one argument with only. Message strings
 * are dropped: only the boolean, error code or JSON argument is kept after the colon. Callbacks
 * with no such argument record their bare name.
 */
package com.drasano.swsdk.iap;

import java.util.ArrayList;
import java.util.List;

/** Records each call the helper makes, as "name" or "name:argument". */
public class RecordingCallback implements SWGooglePlayIAPHelperCallback {
    /**
     * Tests clear this list between steps so they check only the calls the next step makes.
     */
    public final List<String> calls = new ArrayList<>();

    /** The argument of the only call of that name. */
    public String only(String name) {
        // only searches for name+":", so bare entries such as "initialized" never match, and
        // "fetched" does not match "fetchFailed".
        String found = null;
        for (String call : calls) {
            if (call.startsWith(name + ":")) {
                if (found != null) {
                    // A second match fails at once, so only also checks that the helper answered a
                    // single time.
                    throw new AssertionError("twice: " + name + " in " + calls);
                }
                // Strips the name and the colon: "failed:7" with the name "failed" gives "7".
                found = call.substring(name.length() + 1);
            }
        }
        if (found == null) {
            throw new AssertionError("no " + name + " in " + calls);
        }
        return found;
    }

    @Override public void onInitialized(String initParams) { calls.add("initialized"); }
    /**
     * Records the success flag, so a test sees either "setup:true" or "setup:false".
     */
    @Override public void onBillingSetupFinished(boolean isSucceeded, String message) { calls.add("setup:" + isSucceeded); }
    @Override public void onBillingServiceDisconnected(String errorMessage) { calls.add("disconnected"); }
    @Override public void onTransactionStateCancelled(String data) { calls.add("cancelled"); }
    @Override public void onTransactionStatePurchased(String purchaseJson, String message) { calls.add("purchased:" + purchaseJson); }
    /**
     * Only the error code is kept, so tests compare it with a BillingResponseCode constant.
     */
    @Override public void onTransactionStateFailed(int errorCode, String errorMessage) { calls.add("failed:" + errorCode); }
    @Override public void onTransactionStateRestored(String purchaseJson, String message) { calls.add("restored:" + purchaseJson); }
    @Override public void onStoreNotAvailable(String isStorePlayServicesAvailable) { calls.add("storeNotAvailable"); }
    @Override public void onFetchProductsSucceeded(String productsJson, String message) { calls.add("fetched:" + productsJson); }
    @Override public void onFetchProductsFailed(int errorCode, String errorMessage) { calls.add("fetchFailed:" + errorCode); }
    @Override public void onQueryPurchasesSucceeded(String productsJson, String message) { calls.add("queried:" + productsJson); }
    @Override public void onQueryPurchasesFailed(int errorCode, String errorMessage) { calls.add("queryFailed:" + errorCode); }
    @Override public void onConsumeFinished(String productsJson, String message) { calls.add("consumed:" + productsJson); }
    @Override public void onConsumeFailed(int errorCode, String errorMessage) { calls.add("consumeFailed:" + errorCode); }
    @Override public void onAcknowledgePurchaseFinished(String productsJson, String message) { calls.add("acknowledged:" + productsJson); }
    @Override public void onAcknowledgePurchaseFailed(int errorCode, String errorMessage) { calls.add("acknowledgeFailed:" + errorCode); }
}
