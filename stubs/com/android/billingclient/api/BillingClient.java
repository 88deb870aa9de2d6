/*
 * Keeps one static store shared by every client and every test, guarded by the class lock. Store
 * contents persist across tests until resetTestStore runs. A client reads the store only while it
 * is ready.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
 * Stand-in for Google Play Billing (not served here; see README): only the members the billing
 * helper calls. It answers on the calling thread. Its store is unpaid: it holds no products and no
 * purchases, so a billing flow ends cancelled, unless a test's own call (addTestProduct,
 * addTestPurchase) puts them there. A flow for a product with a test-set purchase completes with
 * that purchase.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // The store, filled only by tests
    private static final List<ProductDetails> storeProducts = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();
    private static boolean billingAvailable = true;
    private static BillingClient connectedClient;

    public static synchronized void addTestProduct(String productDetailsJson) throws JSONException {
        storeProducts.add(new ProductDetails(productDetailsJson));
    }

    public static synchronized void addTestPurchase(String purchaseJson) throws JSONException {
        storePurchases.add(new Purchase(purchaseJson, "test-signature"));
    }

    /** Whether the next connection finds billing on the device. */
    public static synchronized void setTestBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /** The billing service drops the connected client. */
    public static void testDisconnect() {
        BillingClient client = connectedClient;
        client.ready = false;
        client.stateListener.onBillingServiceDisconnected();
    }

    public static synchronized void resetTestStore() {
        storeProducts.clear();
        storePurchases.clear();
        billingAvailable = true;
        connectedClient = null;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, whereas Play Billing's client uses it to bind to the
     * Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, whereas Play Billing uses it to enable pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        synchronized (BillingClient.class) {
            ready = billingAvailable;
            if (ready) {
                connectedClient = this;
            }
        }
        listener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), found);
            return;
        }
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = findProduct(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * Shows no screen: the flow ends at once, cancelled unless the store holds a purchase of the
     * product. That purchase is reported with the flow's obfuscated account id.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        BillingFlowParams.ProductDetailsParams productParams = params.productDetailsParamsList.get(0);
        ProductDetails details = productParams.productDetails;
        // Play Billing rejects a subscription without an offer token earlier, when
        // ProductDetailsParams is built. This stub accepts it and returns DEVELOPER_ERROR from the
        // flow instead.
        if (ProductType.SUBS.equals(details.getProductType()) && productParams.offerToken == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }

        Purchase purchase = null;
        synchronized (BillingClient.class) {
            for (int i = 0; i < storePurchases.size(); i++) {
                if (storePurchases.get(i).getProducts().contains(details.getProductId())) {
                    purchase = storePurchases.get(i);
                    if (params.obfuscatedAccountId != null) {
                        purchase = purchase.with("obfuscatedAccountId", params.obfuscatedAccountId);
                        storePurchases.set(i, purchase);
                    }
                    break;
                }
            }
        }
        if (purchase == null) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The purchase leaves the store. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            int index = indexOfToken(params.purchaseToken);
            if (!ready) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else if (index >= 0) {
                storePurchases.remove(index);
                code = BillingResponseCode.OK;
            }
        }
        listener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    /** The purchase stays in the store, acknowledged. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            int index = indexOfToken(params.purchaseToken);
            if (!ready) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else if (index >= 0) {
                storePurchases.set(index, storePurchases.get(index).with("acknowledged", true));
                code = BillingResponseCode.OK;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    /** The store's purchases of that type; a purchase of a product it doesn't list counts as in-app. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        if (!ready) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), found);
            return;
        }
        synchronized (BillingClient.class) {
            for (Purchase purchase : storePurchases) {
                ProductDetails details = findProduct(purchase.getProducts().get(0));
                String type = details == null ? ProductType.INAPP : details.getProductType();
                if (type.equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    private static synchronized ProductDetails findProduct(String productId) {
        for (ProductDetails details : storeProducts) {
            if (details.getProductId().equals(productId)) {
                return details;
            }
        }
        return null;
    }

    private static int indexOfToken(String purchaseToken) {
        for (int i = 0; i < storePurchases.size(); i++) {
            if (storePurchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }
}
