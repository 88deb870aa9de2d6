/*
 * Parses a store product's JSON once, in the constructor, into one-time and subscription offer
 * objects; their getters then read fields from the held JSON with opt lookups, so a missing field
 * gives an empty string or zero.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for Google Play Billing (not served here; see README): a product of the store, read
 * from its JSON: productId, type, title, name, description, oneTimePurchaseOfferDetails
 * {formattedPrice, priceAmountMicros, priceCurrencyCode} and subscriptionOfferDetails
 * [{offerToken, offerTags, pricingPhases [{billingCycleCount, billingPeriod, formattedPrice,
 * priceAmountMicros, priceCurrencyCode, recurrenceMode}]}].
 */
public class ProductDetails {
    private final String json;
    private final JSONObject object;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String json) throws JSONException {
        this.json = json;
        object = new JSONObject(json);
        JSONObject oneTime = object.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray offers = object.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            subscriptionOfferDetails = null;
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return object.optString("productId");
    }

    public String getProductType() {
        return object.optString("type");
    }

    public String getTitle() {
        return object.optString("title");
    }

    public String getName() {
        return object.optString("name");
    }

    public String getDescription() {
        return object.optString("description");
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    // The price fields that a one-time offer and a subscription's pricing phase share
    static class Price {
        final JSONObject object;

        Price(JSONObject object) {
            this.object = object;
        }

        public String getFormattedPrice() {
            return object.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return object.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return object.optString("priceCurrencyCode");
        }
    }

    public static class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject object) {
            super(object);
        }
    }

    /**
     * The real library's subscription offers also give a base plan id and an offer id; this stub
     * has only the token, the tags and the pricing phases.
     */
    public static class SubscriptionOfferDetails {
        private final JSONObject object;
        private final List<String> offerTags = new ArrayList<>();
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject object) throws JSONException {
            this.object = object;
            JSONArray tags = object.optJSONArray("offerTags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                offerTags.add(tags.getString(i));
            }
            pricingPhases = new PricingPhases(object.optJSONArray("pricingPhases"));
        }

        public List<String> getOfferTags() {
            return offerTags;
        }

        public String getOfferToken() {
            return object.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray phases) throws JSONException {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                pricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase extends Price {
        PricingPhase(JSONObject object) {
            super(object);
        }

        public int getBillingCycleCount() {
            return object.optInt("billingCycleCount");
        }

        public String getBillingPeriod() {
            return object.optString("billingPeriod");
        }

        public int getRecurrenceMode() {
            return object.optInt("recurrenceMode");
        }
    }
}
