/*
 * Runs SWGooglePlayIAPHelper against a store that tests fill with products and purchases through
 * BillingClient's static test methods, recording every callback with RecordingCallback. Most tests
 * initialize, retrieve products so the helper knows each product's type, clear the recorded calls,
 * and then check one step: purchase, finishTransaction, restore, resume or query. Product and
 * purchase JSON from the callbacks is read back through SWGooglePlayIAPProduct and
 * SWGooglePlayIAPPurchase. The store is static, which is why it is emptied after each test.
 */
package com.drasano.swsdk.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SWGooglePlayIAPHelperTest {
    /**
     * A one-time product with price details. Its title, type and price fields are expected to read
     * back unchanged.
     */
    private static final String GEMS = "{\"productId\": \"gems\", \"type\": \"inapp\", \"title\": \"Gems (Game)\", \"name\": \"Gems\","
            + " \"description\": \"A bag of gems\", \"oneTimePurchaseOfferDetails\": {\"formattedPrice\": \"$0.99\","
            + " \"priceAmountMicros\": 990000, \"priceCurrencyCode\": \"USD\"}}";
    /**
     * A one-time product without price details, used as the non-consumable.
     */
    private static final String NO_ADS = "{\"productId\": \"no_ads\", \"type\": \"inapp\", \"title\": \"No ads\", \"name\": \"No ads\"}";
    /**
     * A subscription with one offer holding one monthly pricing phase. The tests read its offer
     * token, tags and billing period back.
     */
    private static final String VIP = "{\"productId\": \"vip\", \"type\": \"subs\", \"title\": \"VIP\", \"name\": \"VIP\","
            + " \"subscriptionOfferDetails\": [{\"offerToken\": \"offer-1\", \"offerTags\": [\"intro\"], \"pricingPhases\": [{"
            + "\"billingCycleCount\": 1, \"billingPeriod\": \"P1M\", \"formattedPrice\": \"$4.99\", \"priceAmountMicros\": 4990000,"
            + " \"priceCurrencyCode\": \"USD\", \"recurrenceMode\": 1}]}]}";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback callback = new RecordingCallback();
    private final SWGooglePlayIAPHelper helper = new SWGooglePlayIAPHelper();

    @Before
    public void stock() throws Exception {
        // Added before each test. Tests that need more products or any purchases add them
        // themselves.
        BillingClient.addTestProduct(GEMS);
        BillingClient.addTestProduct(NO_ADS);
        BillingClient.addTestProduct(VIP);
    }

    @After
    public void emptyStore() {
        // Products and purchases live in static state, so one test's entries must not reach the
        // next test.
        BillingClient.resetTestStore();
    }

    /**
     * Builds a purchase JSON with purchaseState 1, a purchaseToken of "token-" plus the order id,
     * and the given acknowledged flag. finishTransaction and the assertions find a purchase by its
     * orderId.
     */
    private static String purchase(String orderId, String productId, boolean acknowledged) {
        return "{\"orderId\": \"" + orderId + "\", \"packageName\": \"com.drasano.emojipop\", \"productIds\": [\"" + productId
                + "\"], \"purchaseTime\": 1700000000000, \"purchaseToken\": \"token-" + orderId + "\", \"purchaseState\": 1,"
                + " \"acknowledged\": " + acknowledged + ", \"autoRenewing\": false}";
    }

    /**
     * Retrieving the products tells the helper each product's type, which finishTransaction uses
     * to choose between consuming and acknowledging. The calls this makes are cleared, so each
     * test sees only its own.
     */
    private void initialize() {
        helper.initialize(activity, activity, callback);
        Map<String, String> items = new HashMap<>();
        items.put("gems", "consumable");
        items.put("no_ads", "non-consumable");
        // The type strings map to IAPType: "consumable" to CONSUMABLE, "non-consumable" to
        // NON_CONSUMABLE, "auto-sub" to AUTO_SUBSCRIPTION.
        items.put("vip", "auto-sub");
        helper.retrieveProducts(items);
        callback.calls.clear();
    }

    @Test
    public void initializeReportsSetupAndADisconnectReconnects() {
        helper.initialize(activity, activity, callback);
        // initialize reports the billing setup first, then that the helper is initialized.
        assertEquals(Arrays.asList("setup:true", "initialized"), callback.calls);
        assertTrue(helper.isHelperReady());

        BillingClient.testDisconnect();
        // A disconnect is reported and followed by a fresh successful setup, and the helper stays
        // ready.
        assertEquals(Arrays.asList("setup:true", "initialized", "disconnected", "setup:true"), callback.calls);
        assertTrue(helper.isHelperReady());
    }

    @Test
    public void withoutBillingEveryCallAnswersStoreNotAvailable() {
        // With billing unavailable, setup fails and the helper stays not ready.
        BillingClient.setTestBillingAvailable(false);
        helper.initialize(activity, activity, callback);
        assertFalse(helper.isHelperReady());

        helper.retrieveProducts(new HashMap<String, String>());
        helper.purchase(activity, "gems");
        helper.finishTransaction("GPA.1");
        helper.restorePurchases();
        helper.resumePurchases();
        // Each of the five calls answers storeNotAvailable once, and nothing else.
        assertEquals(Arrays.asList("setup:false", "initialized", "storeNotAvailable", "storeNotAvailable",
                "storeNotAvailable", "storeNotAvailable", "storeNotAvailable"), callback.calls);
    }

    @Test
    public void retrieveProductsAnswersOnceWithEveryTypeAndProductJsonReadsBack() throws Exception {
        helper.initialize(activity, activity, callback);
        Map<String, String> items = new HashMap<>();
        items.put("gems", "consumable");
        items.put("no_ads", "non-consumable");
        items.put("vip", "auto-sub");
        // "gone" is not in the store, so it is missing from the answer.
        items.put("gone", "consumable");
        helper.retrieveProducts(items);

        // only also checks that all three types come back in a single fetched call, not one per
        // type.
        JSONArray products = new JSONArray(callback.only("fetched"));
        assertEquals(3, products.length());
        Map<String, SWGooglePlayIAPProduct> byId = new HashMap<>();
        for (int i = 0; i < products.length(); i++) {
            // Each product's JSON is parsed back, which shows the callback JSON and the product
            // reader agree.
            SWGooglePlayIAPProduct product = new SWGooglePlayIAPProduct(products.getJSONObject(i).toString());
            byId.put(product.productId, product);
        }
        SWGooglePlayIAPProduct gems = byId.get("gems");
        assertEquals(SWGooglePlayIAPProduct.IAPType.CONSUMABLE, gems.iapType);
        assertEquals("Gems (Game)", gems.title);
        assertEquals("inapp", gems.productType);
        // 990000 micros is the $0.99 price, since a micro is a millionth of the currency unit.
        assertEquals(990000, gems.oneTimePurchaseOfferDetails.priceAmountMicros);
        assertEquals("USD", gems.oneTimePurchaseOfferDetails.priceCurrencyCode);
        assertEquals(SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE, byId.get("no_ads").iapType);
        SWGooglePlayIAPProduct vip = byId.get("vip");
        assertEquals(SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION, vip.iapType);
        assertEquals("offer-1", vip.subscriptionOfferDetails.get(0).offerToken);
        assertEquals(Arrays.asList("intro"), vip.subscriptionOfferDetails.get(0).offerTags);
        // The pricing phase is nested as offer, then googlePlayPricingPhases, then
        // googlePlayPricingPhaseLists.
        assertEquals("P1M", vip.subscriptionOfferDetails.get(0).googlePlayPricingPhases.googlePlayPricingPhaseLists.get(0).billingPeriod);
    }

    @Test
    public void typesWithNothingToFetchDoNotAnswerAgain() throws Exception {
        helper.initialize(activity, activity, callback);
        Map<String, String> items = new HashMap<>();
        items.put("gems", "consumable");
        helper.retrieveProducts(items);
        // With only one consumable requested, one fetched call comes back holding just that
        // product.
        assertEquals("gems", new JSONArray(callback.only("fetched")).getJSONObject(0).getString("productId"));

        callback.calls.clear();
        helper.retrieveProducts(new HashMap<String, String>());
        // An empty request still answers once, with an empty JSON array.
        assertEquals("[]", callback.only("fetched"));
    }

    @Test
    public void aPurchaseIsCancelledUnpaidReportedWithTheHashedAccountIdWhenTheStoreHasItOrFails() throws Exception {
        initialize();
        helper.setAccountId("abc");
        helper.setAccountId("xyz");

        helper.purchase(activity, "gems");
        // With no matching purchase in the store, the purchase ends as cancelled, and nothing else
        // is reported.
        assertEquals(Arrays.asList("cancelled"), callback.calls);

        BillingClient.addTestPurchase(purchase("GPA.1", "gems", false));
        callback.calls.clear();
        helper.purchase(activity, "gems");
        // A purchase the store holds is reported as a JSON array. quantity reads 1 although the
        // stored JSON has no quantity field.
        JSONObject json = new JSONArray(callback.only("purchased")).getJSONObject(0);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", json.getJSONObject("accountIdentifiers").getString("obfuscatedAccountId"));
        assertEquals(1, json.getInt("quantity"));

        // a subscription without offers has no offer token to buy with
        BillingClient.addTestProduct("{\"productId\": \"club\", \"type\": \"subs\"}");
        Map<String, String> items = new HashMap<>();
        items.put("club", "auto-sub");
        helper.retrieveProducts(items);
        callback.calls.clear();
        helper.purchase(activity, "club");
        // The failure carries BillingResponseCode.DEVELOPER_ERROR and is the only call made.
        assertEquals(Arrays.asList("failed:" + BillingClient.BillingResponseCode.DEVELOPER_ERROR), callback.calls);

        // The reported JSON is read back into a purchase: the single productIds entry becomes
        // productId, and the store's signature is kept.
        SWGooglePlayIAPPurchase read = new SWGooglePlayIAPPurchase(json.toString());
        assertEquals("GPA.1", read.orderId);
        assertEquals("gems", read.productId);
        assertEquals("com.drasano.emojipop", read.packageName);
        assertEquals(1700000000000L, read.purchaseTime);
        assertEquals("token-GPA.1", read.purchaseToken);
        assertEquals(1, read.purchaseState);
        assertFalse(read.acknowledged);
        // originalJson keeps the store's JSON text, so the order id appears in it.
        assertTrue(read.originalJson.contains("GPA.1"));
        assertEquals("test-signature", read.signature);
    }

    @Test
    public void finishTransactionConsumesOrAcknowledgesByProductType() throws Exception {
        // One purchase for each product type. Only the subscription is already acknowledged.
        BillingClient.addTestPurchase(purchase("GPA.1", "gems", false));
        BillingClient.addTestPurchase(purchase("GPA.2", "no_ads", false));
        BillingClient.addTestPurchase(purchase("GPA.3", "vip", true));
        initialize();

        // gems is consumable, so finishing its order consumes it and reports the purchase as a
        // JSON object.
        helper.finishTransaction("GPA.1");
        JSONObject consumed = new JSONObject(callback.only("consumed"));
        assertEquals("gems", consumed.getString("productId"));
        assertEquals("GPA.1", consumed.getString("orderId"));
        assertTrue(consumed.getString("originalJson").contains("token-GPA.1"));

        helper.finishTransaction("GPA.2");
        // no_ads and vip are not consumable, so they are acknowledged instead. vip is acknowledged
        // again even though it already was.
        helper.finishTransaction("GPA.3");
        // An order id that matches no purchase produces no callback, so the total stays at three.
        helper.finishTransaction("GPA.9");
        // Entries 1 and 2 are the two acknowledgements that follow the consume at entry 0.
        assertEquals("GPA.2", new JSONObject(callback.calls.get(1).substring("acknowledged:".length())).getString("orderId"));
        assertEquals("GPA.3", new JSONObject(callback.calls.get(2).substring("acknowledged:".length())).getString("orderId"));
        assertEquals(3, callback.calls.size());

        // the consumed one is gone, the acknowledged ones stay
        helper.queryPurchases(true);
        // Called with true, the query returns all owned purchases. The consumed GPA.1 is absent,
        // and the other two are now acknowledged.
        JSONArray owned = new JSONArray(callback.only("queried"));
        assertEquals(2, owned.length());
        assertTrue(owned.getJSONObject(0).getBoolean("acknowledged"));
        assertTrue(owned.getJSONObject(1).getBoolean("acknowledged"));
    }

    @Test
    public void restoreGivesAcknowledgedPurchasesAndResumeTheUnfinishedOnes() throws Exception {
        // An unacknowledged consumable and an already acknowledged subscription.
        BillingClient.addTestPurchase(purchase("GPA.1", "gems", false));
        BillingClient.addTestPurchase(purchase("GPA.2", "vip", true));
        initialize();

        helper.restorePurchases();
        // restore reports only acknowledged purchases, here GPA.2.
        assertEquals("GPA.2", new JSONArray(callback.only("restored")).getJSONObject(0).getString("orderId"));
        helper.resumePurchases();
        // resume reports unfinished purchases as purchased, here only GPA.1.
        JSONArray resumed = new JSONArray(callback.only("purchased"));
        assertEquals(1, resumed.length());
        assertEquals("GPA.1", resumed.getJSONObject(0).getString("orderId"));

        helper.queryPurchases(false);
        // Called with false, the query is limited to unacknowledged purchases: one of the two.
        assertEquals(1, new JSONArray(callback.only("queried")).length());
        // getQueryTransactions returns the same selection directly as JSON: true gives both
        // purchases, false only GPA.1.
        assertEquals(2, new JSONArray(helper.getQueryTransactions(true)).length());
        assertEquals("GPA.1", new JSONArray(helper.getQueryTransactions(false)).getJSONObject(0).getString("orderId"));

        helper.finishTransaction("GPA.1");
        callback.calls.clear();
        helper.resumePurchases();
        // Once GPA.1 is consumed there is nothing left to resume, and resume makes no callback at
        // all, not even an empty one.
        assertTrue(callback.calls.isEmpty());
    }
}
