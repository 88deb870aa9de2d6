/*
 * Wraps the Play Billing client in one shared instance that reports every outcome to a single
 * SWGooglePlayIAPHelperCallback and tags each call with "GooglePlay". initialize must run first.
 * It builds the billing client, starts the connection and installs the listener that turns
 * purchase updates into JSON lists. Readiness is held in isIAPReady, and the retrieve, purchase,
 * finish, restore and resume methods report store-not-available until setup succeeds.
 * retrieveProducts fills the product list that purchase and finishTransaction later search by id,
 * and it joins up to three detail queries through a lock-guarded bitmask. The finish, restore,
 * resume and query methods block while queryPurchasesInternal fetches one-time and subscription
 * purchases on worker threads, then merge the two results.
 */
package com.drasano.swsdk.iap;

import static com.drasano.swsdk.iap.SWGooglePlayIAPHelperUtil.callSwsdkLog;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SWGooglePlayIAPHelper {
    /**
     * Returned by getVersion and written to the log each time initialize runs.
     */
    public static String GOOGLEPLAY_IAP_HELPER_VERSION = "2.0.0.0";
    public static String TAG = "SWGooglePlayHelper";

    /**
     * Built by getSharedInstance and holds all helper state, so every caller shares one callback,
     * one billing client and one product list.
     */
    private static SWGooglePlayIAPHelper sharedInstance;

    /**
     * Guards only fetchProductsStatus, which the three product-detail listeners update from
     * billing callbacks; no other field is read or written under it.
     */
    private final Object lock = new Object();
    /**
     * The three FETCH flags are separate bits with values 1, 2 and 4. OR-ing all three gives 7,
     * the value checkFetchProductDetailsCompleted waits for.
     */
    private static final int FETCH_CONSUMABLE_PRODUCTS_SUCCEED = 1;
    private static final int FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED = 1 << 1;
    private static final int FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED = 1 << 2;
    /**
     * Bitmask of the categories in the current retrieveProducts call whose detail query has
     * succeeded or that needed no query. It is cleared to 0 at the start of each call.
     */
    private int fetchProductsStatus = 0;

    /**
     * Assigned only when initialize gets a non-null context and callback. Every method that
     * reports through it needs initialize to have run first, because calling a method on a null
     * callback throws.
     */
    private SWGooglePlayIAPHelperCallback callback;
    /**
     * Replaced on each initialize call. The previous client is disconnected first only if it
     * reports ready.
     */
    private BillingClient billingClient = null;
    /**
     * Replaced as a whole by retrieveProducts. purchase and finishTransaction look products up
     * here by id, so a product missing from the last retrieveProducts call cannot be bought or
     * finished.
     */
    private List<SWGooglePlayIAPProduct> products = new ArrayList<>();

    // Player's account id, stored as an MD5 hex digest
    private String accountId = null;
    /**
     * Set to true only when billing setup returns OK, and set back to false on disconnect. The
     * retrieve, purchase, finish, restore and resume methods refuse to run while it is false.
     */
    private boolean isIAPReady = false;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SWGooglePlayIAPHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SWGooglePlayIAPHelper();
        }

        return sharedInstance;
    }

    public static String getVersion() {
        return GOOGLEPLAY_IAP_HELPER_VERSION;
    }

    /**
     * Both the activity and the context are taken as parameters, but only the context reaches the
     * client builder. On success the connection is started and onInitialized fires at once.
     */
    public void initialize(Activity activity, Context context, final SWGooglePlayIAPHelperCallback callback) {
        callSwsdkLog("Init GooglePlay IAP Helper, version : " + getVersion(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

        // Returns before any state changes, so a call with a null context or callback leaves an
        // earlier callback and client in place.
        if (context == null || callback == null) {
            callSwsdkLog("Cant pass null value to initialize GooglePlay IAP Helper.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        // Stored before the client is built because both listeners below report through this
        // callback.
        this.callback = callback;

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // An OK result with a list reports every purchase in one JSON list through
                // onTransactionStatePurchased. The state branches below only change the log text,
                // so pending and other-state purchases are added to the list as well.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    //For every purchase
                    List<String> jsonList = new ArrayList<>();

                    for (Purchase purchase: purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (purchase.getProducts().size() > 0) {
                                callSwsdkLog("Purchased, sku : " + purchase.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            }
                            callSwsdkLog("Purchased, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            if (purchase.getProducts().size() > 0) {
                                callSwsdkLog("Pending, sku : " + purchase.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            }
                            callSwsdkLog("Pending, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        } else {
                            if (purchase.getProducts().size() > 0) {
                                callSwsdkLog("Other state, sku : " + purchase.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            }
                            callSwsdkLog("Other state, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        }

                        // Each purchase becomes one JSON string. The list is joined once after the
                        // loop, so the callback runs once per update and not once per purchase.
                        SWGooglePlayIAPPurchase swPurchase = new SWGooglePlayIAPPurchase(purchase);
                        jsonList.add(swPurchase.toJson());
                    }

                    callback.onTransactionStatePurchased(SWGooglePlayIAPHelperUtil.listToJsonString(jsonList), "GooglePlay");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    callSwsdkLog("Purchase cancelled, error code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    callback.onTransactionStateCancelled("GooglePlay");
                } else {
                    callSwsdkLog("Purchase failed, error code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    callback.onTransactionStateFailed(billingResult.getResponseCode(), "GooglePlay");
                }
            }
        };

        // On a repeated initialize, the old client's connection is ended before the field is
        // overwritten. A client that is not ready is simply dropped.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        // enablePendingPurchases lets the store return purchases in the PENDING state, and the
        // update listener above logs these and forwards them.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callSwsdkLog("Billing setup finished, code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                    // isIAPReady is set before the callback. A receiver that calls back into the
                    // helper from onBillingSetupFinished(true) therefore passes the readiness
                    // check.
                    isIAPReady = true;
                    callback.onBillingSetupFinished(true, "GooglePlay");
                } else {
                    callSwsdkLog("Billing setup finished, code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                    // A failed setup does not touch isIAPReady, so after a first failed setup it
                    // stays false.
                    callback.onBillingSetupFinished(false, "GooglePlay");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                callSwsdkLog("Billing service disconnected.", SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                // Readiness is cleared before the callback runs. The same listener is then passed
                // to startConnection again, so a successful reconnect runs onBillingSetupFinished
                // and sets isIAPReady back to true.
                isIAPReady = false;
                callback.onBillingServiceDisconnected("GooglePlay");
                billingClient.startConnection(this);
            }
        };

        billingClient.startConnection(billingClientStateListener);
        // This fires right after startConnection returns, before setup has finished, so it does
        // not mean the store is ready. Readiness arrives later through onBillingSetupFinished.
        callback.onInitialized("GooglePlay");
    }

    /**
     * Only the first call takes effect. Later calls are ignored even when they pass a different
     * id, so within one session every purchase carries the first player's hash.
     */
    public void setAccountId(String accountId) {
        if (this.accountId != null) {
            callSwsdkLog("Account Id in iap module is already set.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            return;
        }
        try {
            // A null accountId throws NullPointerException here, and the catch below does not
            // handle it.
            byte[] bytes = accountId.getBytes("UTF-8");
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] digest = md.digest(bytes);
            final StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into a value from 0 to 255. For example,
                // byte -1 becomes 255 and prints as ff.
                final String hexString = Integer.toHexString(0xFF & b);
                // Values under 16 print as one digit, so a leading zero is added: byte 10 gives a,
                // which becomes 0a. Each of the 16 digest bytes therefore yields exactly two
                // characters, 32 in all.
                if (hexString.length() == 1) {
                    builder.append('0');
                }
                builder.append(hexString);
            }

            this.accountId = builder.toString();
            callSwsdkLog("obfuscatedAccountId : " + this.accountId, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            callSwsdkLog("Error in encrypting account id, error : " + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            e.printStackTrace();
            // If hashing is unavailable, the raw id is stored instead. This also blocks later
            // setAccountId calls, because the field is no longer null.
            this.accountId = accountId;
        }
    }

    /**
     * Logs only when the helper is not ready, so it stays quiet on the normal path.
     */
    public boolean isHelperReady() {
        if (!isIAPReady) {
            callSwsdkLog("IAP is not ready.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
        }

        return isIAPReady;
    }

    /**
     * items maps each product id to a type name. Each name is compared with the toString values of
     * the IAPType constants, and any other name becomes UNKNOWN. UNKNOWN products stay in the
     * product list but are never queried, so they never appear in the success result.
     */
    public void retrieveProducts(Map<String, String> items) {
        if (!this.isHelperReady()) {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        final List<SWGooglePlayIAPProduct> tempProducts = new ArrayList<>();
        for (Map.Entry<String, String> entry : items.entrySet()) {
            SWGooglePlayIAPProduct.IAPType iapType = SWGooglePlayIAPProduct.IAPType.UNKNOWN;
            // A null type value throws here, because contentEquals is called on it.
            if (entry.getValue().contentEquals(SWGooglePlayIAPProduct.IAPType.CONSUMABLE.toString())) {
                iapType = SWGooglePlayIAPProduct.IAPType.CONSUMABLE;
            } else if (entry.getValue().contentEquals(SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE.toString())) {
                iapType = SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE;
            } else if (entry.getValue().contentEquals(SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION.toString())) {
                iapType = SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION;
            }

            tempProducts.add(
                    new SWGooglePlayIAPProduct(entry.getKey(), iapType)
            );
        }

        // The new list is swapped in before any query is sent. The detail listeners below look
        // products up through getProductByProductIdentifier, so they see the new entries.
        this.products = tempProducts;

        // CONSUMABLE and NON_CONSUMABLE both query as INAPP. They are split only so that each
        // group gets its own request, listener and completion bit.
        List<QueryProductDetailsParams.Product> consumableProducts = new ArrayList<>();
        List<QueryProductDetailsParams.Product> nonConsumableProducts = new ArrayList<>();
        List<QueryProductDetailsParams.Product> autoSubscriptions = new ArrayList<>();
        // Shared by the three listeners. Each listener appends the JSON of the products it
        // matched, and the listener that completes the mask reports the whole list.
        final List<String> swProductsJsonList = new ArrayList<>();

        for (SWGooglePlayIAPProduct product : tempProducts) {
            if (product.iapType == SWGooglePlayIAPProduct.IAPType.CONSUMABLE) {
                consumableProducts.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(product.productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            } else if (product.iapType == SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE) {
                nonConsumableProducts.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                );
            } else if (product.iapType == SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION) {
                autoSubscriptions.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                );
            }
        }

        // Categories with nothing to query are marked done up front, so the mask can reach 7 from
        // the remaining responses alone. For example, with two consumables and one subscription,
        // only the non-consumable bit (2) is set here. The consumable response then adds 1, making
        // 3. The subscription response adds 4, making 7, and that response reports success.
        this.resetFetchProductsStatus();

        if (consumableProducts.size() <= 0) {
            this.setFetchProductsStatus(FETCH_CONSUMABLE_PRODUCTS_SUCCEED);
        }

        if (nonConsumableProducts.size() <= 0) {
            this.setFetchProductsStatus(FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED);
        }

        if (autoSubscriptions.size() <= 0) {
            this.setFetchProductsStatus(FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED);
        }

        // With nothing to query, no response would ever arrive, so success is reported here at
        // once with an empty list.
        if (consumableProducts.size() <= 0 &&
                nonConsumableProducts.size() <= 0 &&
                autoSubscriptions.size() <= 0) {
            callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(swProductsJsonList), "GooglePlay");
            return;
        }

        // consumable products
        QueryProductDetailsParams queryConsumableProductDetails = QueryProductDetailsParams.newBuilder()
                .setProductList(consumableProducts)
                .build();

        // On OK, each returned detail is matched to a product by id. A matched product is marked
        // available, keeps its details for purchase, and adds its JSON to the result. Ids the
        // store does not return stay unavailable and are left out. An OK response with an empty
        // list still sets the bit.
        ProductDetailsResponseListener consumableDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {
                // check billingResult
                // process returned productDetailsList
                callSwsdkLog("Consumable product details received. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                callSwsdkLog("Consumable product received : " + productDetailsList.size(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!productDetailsList.isEmpty()) {
                        for (ProductDetails productDetails : productDetailsList) {
                            callSwsdkLog("Consumable product, " + productDetails.toString(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            SWGooglePlayIAPProduct tempProduct = getProductByProductIdentifier(productDetails.getProductId());
                            if (tempProduct != null) {
                                tempProduct.isAvailable = true;
                                tempProduct.productDetails = productDetails;
                                callSwsdkLog("toJson , " + tempProduct.toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                swProductsJsonList.add(tempProduct.toJson());
                            }
                        }
                    }

                    setFetchProductsStatus(FETCH_CONSUMABLE_PRODUCTS_SUCCEED);
                    if (checkFetchProductDetailsCompleted()) {
                        callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(swProductsJsonList), "GooglePlay");
                    }
                } else {
                    callSwsdkLog("Fetch consumable products failed, error : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                    // A failure is reported at once and this category's bit stays unset. The mask
                    // then cannot reach 7 for this request, so onFetchProductsSucceeded never
                    // fires for it. Each failing category sends its own failure callback.
                    callback.onFetchProductsFailed(billingResult.getResponseCode(), "GooglePlay");
                }
            }
        };

        // Only non-empty groups are sent, since empty groups were already marked done above.
        if (consumableProducts.size() > 0) {
            billingClient.queryProductDetailsAsync(
                    queryConsumableProductDetails,
                    consumableDetailsResponseListener
            );
        }

        // non-consumable products
        QueryProductDetailsParams queryNonConsumableProductDetails = QueryProductDetailsParams.newBuilder()
                .setProductList(nonConsumableProducts)
                .build();

        // Handled the same way as the consumable listener, but sets the non-consumable bit.
        ProductDetailsResponseListener nonConsumableDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {
                // check billingResult
                // process returned productDetailsList
                callSwsdkLog("Non-consumable product details received. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                callSwsdkLog("Non-consumable product received : " + productDetailsList.size(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!productDetailsList.isEmpty()) {
                        for (ProductDetails productDetails : productDetailsList) {
                            callSwsdkLog("Non-consumable product, " + productDetails.toString(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            SWGooglePlayIAPProduct tempProduct = getProductByProductIdentifier(productDetails.getProductId());
                            if (tempProduct != null) {
                                tempProduct.isAvailable = true;
                                tempProduct.productDetails = productDetails;
                                callSwsdkLog("toJson , " + tempProduct.toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                swProductsJsonList.add(tempProduct.toJson());
                            }
                        }
                    }

                    setFetchProductsStatus(FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED);
                    if (checkFetchProductDetailsCompleted()) {
                        callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(swProductsJsonList), "GooglePlay");
                    }
                } else {
                    callSwsdkLog("Fetch non consumable products failed, error : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                    callback.onFetchProductsFailed(billingResult.getResponseCode(), "GooglePlay");
                }
            }
        };

        // Sent only when the group is non-empty, as with the consumable query.
        if (nonConsumableProducts.size() > 0) {
            billingClient.queryProductDetailsAsync(
                    queryNonConsumableProductDetails,
                    nonConsumableDetailsResponseListener
            );
        }

        // auto subscriptions
        QueryProductDetailsParams queryAutoSubscriptionDetails = QueryProductDetailsParams.newBuilder()
                .setProductList(autoSubscriptions)
                .build();

        // Handled the same way as the consumable listener, but sets the subscription bit and uses
        // the SUBS product type.
        ProductDetailsResponseListener autoSubscriptionDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {
                // check billingResult
                // process returned productDetailsList
                callSwsdkLog("Auto subscription product details received. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                callSwsdkLog("Auto subscription product received : " + productDetailsList.size(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!productDetailsList.isEmpty()) {
                        for (ProductDetails productDetails : productDetailsList) {
                            callSwsdkLog("Auto subscription product, " + productDetails.toString(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            SWGooglePlayIAPProduct tempProduct = getProductByProductIdentifier(productDetails.getProductId());
                            if (tempProduct != null) {
                                tempProduct.isAvailable = true;
                                tempProduct.productDetails = productDetails;
                                callSwsdkLog("toJson , " + tempProduct.toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                swProductsJsonList.add(tempProduct.toJson());
                            }
                        }
                    }

                    setFetchProductsStatus(FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED);
                    if (checkFetchProductDetailsCompleted()) {
                        callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(swProductsJsonList), "GooglePlay");
                    }
                } else {
                    callSwsdkLog("Fetch subscription products failed, error : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                    callback.onFetchProductsFailed(billingResult.getResponseCode(), "GooglePlay");
                }
            }
        };

        // Sent only when the group is non-empty, as with the other two queries.
        if (autoSubscriptions.size() > 0) {
            billingClient.queryProductDetailsAsync(
                    queryAutoSubscriptionDetails,
                    autoSubscriptionDetailsResponseListener
            );
        }
    }

    /**
     * Precondition: retrieveProducts must have returned store details for this id, because
     * productDetails is read directly below. An id missing from the product list is only logged,
     * and no callback is made.
     */
    public void purchase(Activity activity, String productIdentifier) {
        if (!this.isHelperReady()) {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        SWGooglePlayIAPProduct product = getProductByProductIdentifier(productIdentifier);
        if (product == null) {
            callSwsdkLog("In purchase, product : " + productIdentifier + " not found.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> billingParamsList = new ArrayList<>();
        // The offer token always comes from the first entry of the subscription offer list, at
        // index 0. Other offers are never chosen here.
        if (!product.productDetails.getProductType().equals(BillingClient.ProductType.INAPP) && product.productDetails.getSubscriptionOfferDetails() != null) {
            billingParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product.productDetails)
                            // Only subscriptions get an offer token; one-time products are built without one.
                            .setOfferToken(product.productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        } else {
            billingParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product.productDetails)
                            .build()
            );
        }


        BillingFlowParams billingParams = null;
        // The hashed account id is attached only if setAccountId ran before this call.
        if (this.accountId != null) {
            billingParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(this.accountId)
                    .setProductDetailsParamsList(billingParamsList)
                    .build();
        } else {
            billingParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(billingParamsList)
                    .build();
        }

        // An OK code only means the flow was launched. The outcome arrives later in the purchases
        // listener that initialize installed. A non-OK code is reported here as a failed
        // transaction.
        int responseCode = billingClient.launchBillingFlow(activity, billingParams).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            callSwsdkLog("In purchase, product : " + productIdentifier + " got error in billing flow.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            callback.onTransactionStateFailed(responseCode, "GooglePlay");
        }
    }

    /**
     * Blocks the calling thread while both purchase queries run. It then finds the purchase by
     * order id and consumes or acknowledges it according to the type recorded by retrieveProducts.
     * A query error, a missing purchase or an unknown product is only logged, with no callback.
     */
    public void finishTransaction(String transactionId) {
        if (!this.isHelperReady()) {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        Purchase purchase = null;
        List<Purchase> purchaseList = new ArrayList<>();

        try {
            // One-time purchases are fetched first, then subscriptions. A non-OK result from
            // either query ends the method.
            SWGooglePlayQueryPurchasesCallback queryPurchaseResult = queryPurchasesInternal(BillingClient.ProductType.INAPP).get();
            if (queryPurchaseResult.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callSwsdkLog("BillingClient error : " + queryPurchaseResult.billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
                return;
            }

            purchaseList.addAll(queryPurchaseResult.purchases);

            SWGooglePlayQueryPurchasesCallback queryPurchaseResultSubs = queryPurchasesInternal(BillingClient.ProductType.SUBS).get();
            if (queryPurchaseResultSubs.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callSwsdkLog("BillingClient error : " + queryPurchaseResultSubs.billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
                return;
            }

            purchaseList.addAll(queryPurchaseResultSubs.purchases);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return;
        }

        // The loop does not break, so if two purchases shared an order id, the later one in the
        // merged list would be used.
        for (Purchase tempPurchase : purchaseList) {
            if (transactionId.contentEquals(tempPurchase.getOrderId())) {
                purchase = tempPurchase;
            }
        }

        if (purchase == null) {
            callSwsdkLog("Cant find purchase in list, transaction id : " + transactionId, SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        if (purchase.getProducts().size() < 1) {
            callSwsdkLog("Cant find product, transaction id : " + transactionId, SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        // Only the purchase's first product id decides how it is finished. That product must be in
        // the current product list.
        SWGooglePlayIAPProduct swProduct = this.getProductByProductIdentifier(purchase.getProducts().get(0));
        // A product of type UNKNOWN matches none of the branches below, so nothing is done or
        // reported for it.
        if (swProduct == null) {
            callSwsdkLog("Cant find sw product, transaction id : " + transactionId, SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        } else if (swProduct.iapType == SWGooglePlayIAPProduct.IAPType.CONSUMABLE) {
            callSwsdkLog("Transaction : " + purchase.getOrderId() + " to be consumed.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            // Consuming, rather than acknowledging, is what lets Play Billing sell the same
            // one-time product again.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The listener is built with the product id, order id and original JSON. On success,
            // its toJson result is what the callback receives.
            SWGooglePlayConsumeListener listener = new SWGooglePlayConsumeListener(
                    purchase.getProducts().get(0),
                    purchase.getOrderId(),
                    purchase.getOriginalJson()
            ) {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The base implementation runs before the result is reported.
                    super.onConsumeResponse(billingResult, purchaseToken);

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                        callSwsdkLog("Consumed, json : " + toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        SWGooglePlayIAPHelper.this.callback.onConsumeFinished(toJson(), "GooglePlay");
                    } else {
                        callSwsdkLog("Consumed failed. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                        SWGooglePlayIAPHelper.this.callback.onConsumeFailed(billingResult.getResponseCode(), "GooglePlay");
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        } else if (swProduct.iapType == SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE) {
            // An already acknowledged purchase is reported as finished at once, with no store
            // call. Finishing the same transaction twice therefore reports success twice.
            if (!purchase.isAcknowledged()) {
                callSwsdkLog("Transaction : " + purchase.getOrderId() + " need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                SWGooglePlayConsumeListener acknowledgeListener = new SWGooglePlayConsumeListener(
                        purchase.getProducts().get(0),
                        purchase.getOrderId(),
                        purchase.getOriginalJson()
                ) {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        super.onAcknowledgePurchaseResponse(billingResult);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                            callSwsdkLog("Non-consumable product acknowledged, json : " + toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            SWGooglePlayIAPHelper.this.callback.onAcknowledgePurchaseFinished(toJson(), "GooglePlay");
                        } else {
                            callSwsdkLog("Acknowledge failed. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                            SWGooglePlayIAPHelper.this.callback.onAcknowledgePurchaseFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            } else {
                callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                callSwsdkLog("Transaction : " + purchase.getOrderId() + " no need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                SWGooglePlayConsumeListener listener = new SWGooglePlayConsumeListener(
                        purchase.getProducts().get(0),
                        purchase.getOrderId(),
                        purchase.getOriginalJson()
                );
                callback.onAcknowledgePurchaseFinished(listener.toJson(), "GooglePlay");
            }
        } else if (swProduct.iapType == SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION) {
            if (!purchase.isAcknowledged()) {
                callSwsdkLog("Transaction : " + purchase.getOrderId() + " need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                SWGooglePlayConsumeListener acknowledgeListener = new SWGooglePlayConsumeListener(
                        purchase.getProducts().get(0),
                        purchase.getOrderId(),
                        purchase.getOriginalJson()
                ) {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        super.onAcknowledgePurchaseResponse(billingResult);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                            callSwsdkLog("Auto-subscription product acknowledged, json : " + toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                            SWGooglePlayIAPHelper.this.callback.onAcknowledgePurchaseFinished(toJson(), "GooglePlay");
                        } else {
                            callSwsdkLog("Acknowledge failed. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);
                            SWGooglePlayIAPHelper.this.callback.onAcknowledgePurchaseFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            } else {
                callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                callSwsdkLog("Transaction : " + purchase.getOrderId() + " no need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                SWGooglePlayConsumeListener listener = new SWGooglePlayConsumeListener(
                        purchase.getProducts().get(0),
                        purchase.getOrderId(),
                        purchase.getOriginalJson()
                );
                callback.onAcknowledgePurchaseFinished(listener.toJson(), "GooglePlay");
            }
        }
    }

    /**
     * Reports acknowledged purchases of both types as restored and skips unacknowledged ones,
     * which resumePurchases handles. The restored callback runs even when the list is empty. The
     * thread blocks while the queries run.
     */
    public void restorePurchases() {
        if (!this.isHelperReady()) {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        // Response codes are not checked there. An exception during the queries leaves only the
        // purchases gathered before it.
        List<Purchase> purchaseList = this._getQueryTransactions(true);
        List<String> purchaseJsonList = new ArrayList<>();

        for (Purchase purchase: purchaseList) {
            if (purchase.getSkus().size() > 0) {
                callSwsdkLog("Restore transaction, product id : " + purchase.getProducts().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
            callSwsdkLog("Restore transaction, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            callSwsdkLog("Restore transaction, signature : " + purchase.getSignature(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            if (purchase.isAcknowledged()) {
                callSwsdkLog("Is acknowledged, put into restore purchases list.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                SWGooglePlayIAPPurchase swPurchase = new SWGooglePlayIAPPurchase(purchase);
                purchaseJsonList.add(swPurchase.toJson());
            } else {
                callSwsdkLog("Not acknowledged. It is a unfinished transaction.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
        }

        callback.onTransactionStateRestored(SWGooglePlayIAPHelperUtil.listToJsonString(purchaseJsonList), "GooglePlay");
    }

    /**
     * Re-delivers unacknowledged purchases of both types through onTransactionStatePurchased, the
     * same callback new purchases use, so the receiver can pass them to finishTransaction. No
     * callback runs when there are none.
     */
    public void resumePurchases() {
        if (!this.isHelperReady()) {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        List<Purchase> purchaseList = this._getQueryTransactions(true);
        List<String> purchaseJsonList = new ArrayList<>();

        for (Purchase purchase: purchaseList) {
            if (purchase.getSkus().size() > 0) {
                callSwsdkLog("Resume transaction, product id : " + purchase.getProducts().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
            callSwsdkLog("Resume transaction, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            callSwsdkLog("Resume transaction, signature : " + purchase.getSignature(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            if (!purchase.isAcknowledged()) {
                callSwsdkLog("Not acknowledged. It is a unfinished transaction. Put into resume purchases list.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                SWGooglePlayIAPPurchase swPurchase = new SWGooglePlayIAPPurchase(purchase);
                purchaseJsonList.add(swPurchase.toJson());
            } else {
                callSwsdkLog("Acknowledged, not an unfinished transaction.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
        }

        if (purchaseJsonList.size() > 0) {
            callback.onTransactionStatePurchased(SWGooglePlayIAPHelperUtil.listToJsonString(purchaseJsonList), "GooglePlay");
        }
    }

    /**
     * Unlike restorePurchases and resumePurchases, this does not check readiness. The filter keeps
     * every unacknowledged purchase, plus acknowledged ones when the flag is true. The only
     * purchase left out is an acknowledged one when the flag is false.
     */
    public void queryPurchases(boolean isIncludeAcknowledgedPurchase) {
        Future<SWGooglePlayQueryPurchasesCallback> queryPurchaseResult;
        Future<SWGooglePlayQueryPurchasesCallback> queryPurchaseResultSubs;

        try {
            List<Purchase> purchaseList = new ArrayList<>();
            List<String> swIAPPurchases = new ArrayList<>();
            queryPurchaseResult = this.queryPurchasesInternal(BillingClient.ProductType.INAPP);

            SWGooglePlayQueryPurchasesCallback purchasesResult = queryPurchaseResult.get();

            // If either query fails, its code is reported and the method stops, so no partial list
            // is delivered.
            if (purchasesResult.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onQueryPurchasesFailed(purchasesResult.billingResult.getResponseCode(), "GooglePlay");
                return;
            }
            purchaseList.addAll(purchasesResult.purchases);

            queryPurchaseResultSubs = this.queryPurchasesInternal(BillingClient.ProductType.SUBS);
            SWGooglePlayQueryPurchasesCallback purchasesResultSubs = queryPurchaseResultSubs.get();
            if (purchasesResultSubs.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onQueryPurchasesFailed(purchasesResultSubs.billingResult.getResponseCode(), "GooglePlay");
                return;
            }
            purchaseList.addAll(purchasesResultSubs.purchases);

            for (Purchase purchase : purchaseList) {
                if ((isIncludeAcknowledgedPurchase && purchase.isAcknowledged()) || !purchase.isAcknowledged()) {
                    callSwsdkLog("queryPurchases, added : " + purchase, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    swIAPPurchases.add(
                            new SWGooglePlayIAPPurchase(purchase).toJson()
                    );
                } else {
                    callSwsdkLog("queryPurchases, not added : " + purchase, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                }
            }

            callback.onQueryPurchasesSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(swIAPPurchases), "GooglePlay");
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Runs the async purchase query on a worker thread and blocks it until the result arrives.
    private Future<SWGooglePlayQueryPurchasesCallback> queryPurchasesInternal(final String productType) {
        // A new single-thread executor is created for each call, and callers wait through the
        // returned Future's get. productType must be INAPP or SUBS. For any other value no query
        // is sent, and the wait below never ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        return executorService.submit(new Callable<SWGooglePlayQueryPurchasesCallback>() {
            @Override
            public SWGooglePlayQueryPurchasesCallback call() throws Exception {
                // The listener sets result before isDone, and both are atomics. Once the loop sees
                // isDone as true, the result read after it is the listener's value.
                final AtomicBoolean isDone = new AtomicBoolean(false);
                final AtomicReference<SWGooglePlayQueryPurchasesCallback> result = new AtomicReference<>();

                if (productType.contentEquals(BillingClient.ProductType.INAPP)) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    SWGooglePlayQueryPurchasesCallback queryResult = new SWGooglePlayQueryPurchasesCallback(billingResult, list);
                                    result.set(queryResult);
                                    isDone.set(true);
                                }
                            }
                    );
                } else if (productType.contentEquals(BillingClient.ProductType.SUBS)) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    SWGooglePlayQueryPurchasesCallback queryResult = new SWGooglePlayQueryPurchasesCallback(billingResult, list);
                                    result.set(queryResult);
                                    isDone.set(true);
                                }
                            }
                    );
                }

                // Spins on isDone without sleeping, keeping this worker thread busy until the
                // listener runs.
                while (!isDone.get()) {
                }

                return result.get();
            }
        });
    }

    /**
     * Returns the filtered purchases as a JSON string instead of through a callback. It checks
     * neither readiness nor the query response codes. Any exception is logged, and the JSON of the
     * purchases gathered before it is returned.
     */
    @Deprecated
    public String getQueryTransactions(boolean isIncludeAcknowledgedPurchase) {
        List<Purchase> purchaseList = new ArrayList<>();
        List<String> swIAPPurchases = new ArrayList<>();
        try {
            Future<SWGooglePlayQueryPurchasesCallback> queryPurchaseResult = this.queryPurchasesInternal(BillingClient.ProductType.INAPP);
            SWGooglePlayQueryPurchasesCallback purchasesResult = queryPurchaseResult.get();
            purchaseList.addAll(purchasesResult.purchases);

            Future<SWGooglePlayQueryPurchasesCallback> queryPurchaseResultSubs = this.queryPurchasesInternal(BillingClient.ProductType.SUBS);
            SWGooglePlayQueryPurchasesCallback purchasesResultSubs = queryPurchaseResultSubs.get();
            purchaseList.addAll(purchasesResultSubs.purchases);

            for (Purchase purchase : purchaseList) {
                // Uses the same rule as queryPurchases: a purchase is left out only when it is
                // acknowledged and the flag is false.
                if ((isIncludeAcknowledgedPurchase && purchase.isAcknowledged()) || !purchase.isAcknowledged()) {
                    callSwsdkLog("queryPurchases, added : " + purchase, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    swIAPPurchases.add(
                            new SWGooglePlayIAPPurchase(purchase).toJson()
                    );
                } else {
                    callSwsdkLog("queryPurchases, not added : " + purchase, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                }
            }
        } catch (Exception e) {
            callSwsdkLog("Error in get query transaction, error : " + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            e.printStackTrace();
        }

        return SWGooglePlayIAPHelperUtil.listToJsonString(swIAPPurchases);
    }

    /**
     * The flag is stored in SWGooglePlayIAPHelperUtil and not on this instance, so it applies to
     * the util's logging rather than to this helper's state.
     */
    public void setIsDebug(boolean isDebug) {
        SWGooglePlayIAPHelperUtil.setIsDebug(isDebug);
    }

    /**
     * Returns Purchase objects, not JSON, for restorePurchases and resumePurchases. If the helper
     * is not ready, it reports store-not-available itself and returns an empty list. Both current
     * callers check readiness first, so they never reach that branch.
     */
    @Deprecated
    private List<Purchase> _getQueryTransactions(boolean isIncludeAcknowledgedPurchase) {
        if (!this.isHelperReady()) {
            callback.onStoreNotAvailable("GooglePlay");
            return new ArrayList<>();
        }

        List<Purchase> purchaseList = new ArrayList<>();
        try {
            Future<SWGooglePlayQueryPurchasesCallback> queryPurchaseResult = this.queryPurchasesInternal(BillingClient.ProductType.INAPP);
            SWGooglePlayQueryPurchasesCallback purchasesResult = queryPurchaseResult.get();
            purchaseList.addAll(purchasesResult.purchases);

            Future<SWGooglePlayQueryPurchasesCallback> queryPurchaseResultSubs = this.queryPurchasesInternal(BillingClient.ProductType.SUBS);
            SWGooglePlayQueryPurchasesCallback purchasesResultSubs = queryPurchaseResultSubs.get();
            purchaseList.addAll(purchasesResultSubs.purchases);

            for (Purchase purchase : purchaseList) {
                callSwsdkLog("Get Query Transactions, " + purchase.toString(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }

            // With the flag true, the merged list is returned as it is; otherwise a new list holds
            // only the unacknowledged purchases.
            if (isIncludeAcknowledgedPurchase) {
                return purchaseList;
            } else {
                // Remove Acknowledged
                List<Purchase> unacknowledgedPurchaseList = new ArrayList<>();

                for(Purchase purchase: purchaseList) {
                    if (!purchase.isAcknowledged()) {
                        unacknowledgedPurchaseList.add(purchase);
                    }
                }

                return unacknowledgedPurchaseList;
            }
        } catch (Exception e) {
            callSwsdkLog("Error in get query transaction, error : " + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            e.printStackTrace();
        }

        // After an exception, the partial list is returned without the acknowledged filter, even
        // when the flag is false.
        return purchaseList;
    }

    /**
     * Searches linearly and returns the first product whose id matches exactly, or null. Before
     * any retrieveProducts call the list is empty, so every lookup returns null.
     */
    private SWGooglePlayIAPProduct getProductByProductIdentifier(String productIdentifier) {
        SWGooglePlayIAPProduct ret = null;

        callSwsdkLog("Try to get product from product list, productIdentifier : " + productIdentifier, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
        for (SWGooglePlayIAPProduct product : this.products) {
            if (product.productId.contentEquals(productIdentifier)) {
                ret = product;
                callSwsdkLog("product with productIdentifier : " + productIdentifier + " is found.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                break;
            }
        }

        if (ret == null) {
            callSwsdkLog("product with productIdentifier : " + productIdentifier + " not found!", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
        }

        return ret;
    }

    private boolean checkFetchProductDetailsCompleted() {
        boolean ret = false;
        synchronized (lock) {
            // True only when all three bits are set, so the mask must equal 7. A mask of 3 or 5
            // still waits for the missing category.
            ret = (fetchProductsStatus == (
                    FETCH_CONSUMABLE_PRODUCTS_SUCCEED |
                            FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED |
                            FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED
            ));
        }

        return ret;
    }

    /**
     * Bits are OR-ed in, so setting the same bit twice changes nothing.
     */
    private void setFetchProductsStatus(int status) {
        synchronized (lock) {
            fetchProductsStatus |= status;
        }
    }

    /**
     * Called once at the start of each retrieveProducts, before any query for that call is sent.
     */
    private void resetFetchProductsStatus() {
        synchronized (lock) {
            fetchProductsStatus = 0;
        }
    }

    /**
     * Gives the same result and log message as isHelperReady.
     */
    @Deprecated
    public boolean isAuthorizedForPayments() {
        if (!isIAPReady) {
            callSwsdkLog("IAP is not ready.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
        }

        return isIAPReady;
    }
}
