package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for Google Play Billing (not served here; see README): a purchase, read from its JSON:
 * orderId, packageName, productIds, purchaseTime, purchaseState (a PurchaseState value, PURCHASED
 * when left out), purchaseToken, acknowledged, autoRenewing, quantity (1 when left out),
 * obfuscatedAccountId and obfuscatedProfileId.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject object;
    private final List<String> products = new ArrayList<>();

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        object = new JSONObject(originalJson);
        JSONArray productIds = object.optJSONArray("productIds");
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            products.add(productIds.getString(i));
        }
    }

    /** A copy of this purchase with one more field set, as the store records it. */
    Purchase with(String key, Object value) {
        try {
            return new Purchase(new JSONObject(originalJson).put(key, value).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e); // its JSON was read once already
        }
    }

    public String getOrderId() {
        return object.optString("orderId", null);
    }

    public String getPackageName() {
        return object.optString("packageName");
    }

    public List<String> getProducts() {
        return products;
    }

    /** The same list as getProducts. */
    @Deprecated
    public ArrayList<String> getSkus() {
        return new ArrayList<>(products);
    }

    public long getPurchaseTime() {
        return object.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return object.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public String getPurchaseToken() {
        return object.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return object.optBoolean("acknowledged");
    }

    public boolean isAutoRenewing() {
        return object.optBoolean("autoRenewing");
    }

    public int getQuantity() {
        return object.optInt("quantity", 1);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** Null unless the purchase carries an obfuscated account or profile id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = object.optString("obfuscatedAccountId", null);
        String profileId = object.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }
}
