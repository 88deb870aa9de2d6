/*
 * Describes one in-app product for the Google Play Billing library and converts it to and from
 * JSON. The (productId, iapType) constructor registers a product with availability false. Once
 * productDetails holds the library's data, toJson serializes it together with swIAPType. The JSON
 * constructor reads that same shape back into public fields and nested offer objects. The key
 * names in toJson and in the parser must stay in step, or round trips lose fields.
 */
package com.drasano.swsdk.iap;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWGooglePlayIAPProduct {
	
    /**
     * The toString values are the strings toJson writes under swIAPType and the JSON constructor
     * compares against. Changing one breaks parsing of JSON written earlier.
     */
    public enum IAPType {
        CONSUMABLE {
            @Override
            public String toString() {
                return "consumable";
            }
        },
        NON_CONSUMABLE {
            @Override
            public String toString() {
                return "non-consumable";
            }
        },
        AUTO_SUBSCRIPTION {
            @Override
            public String toString() {
                return "auto-sub";
            }
        },
        UNKNOWN {
        	@Override
        	public String toString() {
        		return "unknown";
        	}
        }
    }

	public String name;
	public String productId = null;
	public String productType;
	public String title;
	public String description;	

	/**
	 * Stays null unless a constructor sets it. toJson calls iapType.toString() first, so a null
	 * type makes it log an error and return "{}".
	 */
	public IAPType iapType = null;
	/**
	 * Filled only by the JSON constructor. It stays null when the JSON has no such key.
	 */
	public GooglePlayOneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
	/**
	 * Starts as an empty list and is never null. Only the JSON constructor fills it.
	 */
	public List<GooglePlaySubscriptionOfferDetails> subscriptionOfferDetails = new ArrayList<GooglePlaySubscriptionOfferDetails>();
	
	/**
	 * Whether the product is available in Google Play
	 */
	public boolean isAvailable = false;
	
	/* ------ Product details ------ */
	public ProductDetails productDetails = null;
	
	/**
	 * Sets only the id and type. Title, prices and offers stay unset, and isAvailable stays false
	 * until something else updates them.
	 */
	public SWGooglePlayIAPProduct(String productId, IAPType iapType) {
		this.productId = productId;
		this.iapType = iapType;
		this.isAvailable = false;
	}	

	/**
	 * optString returns "" for missing keys, so absent fields become empty strings rather than
	 * null. A missing or unrecognised swIAPType gives UNKNOWN. Malformed JSON is logged and leaves
	 * every field at its default, including iapType null.
	 */
	public SWGooglePlayIAPProduct(String productDetailsJson) {
		try {
			JSONObject productJson = new JSONObject(productDetailsJson);
			
			String swIAPType = productJson.optString("swIAPType");
			if(swIAPType.equals(IAPType.CONSUMABLE.toString())) {
				iapType = IAPType.CONSUMABLE;
			} else if(swIAPType.equals(IAPType.NON_CONSUMABLE.toString())) {
				iapType = IAPType.NON_CONSUMABLE;
			} else if(swIAPType.equals(IAPType.AUTO_SUBSCRIPTION.toString())) {
				iapType = IAPType.AUTO_SUBSCRIPTION;
			} else {
				iapType = IAPType.UNKNOWN;
			}
			
			description = productJson.optString("description");
			name = productJson.optString("name");
			productId = productJson.optString("productId");
			productType = productJson.optString("productType");
			title = productJson.optString("title");
			// has() only checks that the key exists. If its value is not an object, getJSONObject
			// throws JSONException, and parsing stops before the subscription offers are read.
			if(productJson.has("oneTimePurchaseOfferDetails")) {
				oneTimePurchaseOfferDetails = new GooglePlayOneTimePurchaseOfferDetails(productJson.getJSONObject("oneTimePurchaseOfferDetails"));
			}
			
			if(productJson.has("subscriptionOfferDetails")) {
				JSONArray subscriptionOfferDetailsArray = productJson.optJSONArray("subscriptionOfferDetails");
				if(subscriptionOfferDetailsArray != null) {
					for(int i=0; i<subscriptionOfferDetailsArray.length();i++) {
						// Offers are added in array order, so index i here matches index i in the
						// JSON.
						subscriptionOfferDetails.add(new GooglePlaySubscriptionOfferDetails(subscriptionOfferDetailsArray.optJSONObject(i)));
					}
				}
			}
			

		} catch(JSONException e) {
			SWGooglePlayIAPHelperUtil.debugLog("Create SWGooglePlayIAPProduct object from json failed. \n" + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
			e.printStackTrace();
		}
	}	

	
	/**
	 * Mirrors the oneTimePurchaseOfferDetails object. priceAmountMicros is the price times
	 * 1,000,000, for example 990000 for 0.99. Missing keys give "" and 0.
	 */
	public static class GooglePlayOneTimePurchaseOfferDetails {
		public String formattedPrice;
		public long priceAmountMicros;
		public String priceCurrencyCode;
		
		public GooglePlayOneTimePurchaseOfferDetails(JSONObject oneTimePurchaseOfferDetailsJson) {
			formattedPrice =  oneTimePurchaseOfferDetailsJson.optString("formattedPrice");
			priceAmountMicros = oneTimePurchaseOfferDetailsJson.optLong("priceAmountMicros");
			priceCurrencyCode = oneTimePurchaseOfferDetailsJson.optString("priceCurrencyCode");
		}
	}
	
	/**
	 * Tags keep their array order, and a missing array gives an empty list. It reads prices from a
	 * pricingPhases object that holds a pricingPhaseList array, the shape toJson writes.
	 */
	public static class GooglePlaySubscriptionOfferDetails {
		public List<String> offerTags;
		public String offerToken;
		public GooglePlayPricingPhases googlePlayPricingPhases;
		
		public GooglePlaySubscriptionOfferDetails(JSONObject subscriptionOfferDetailsJson) {
			
			offerTags = new ArrayList<String>();
			JSONArray offerTagsArray = subscriptionOfferDetailsJson.optJSONArray("offerTags");
			if(offerTagsArray != null) {
				for(int i=0;i<offerTagsArray.length();i++) {
					offerTags.add(offerTagsArray.optString(i));
				}				
			}
			
			offerToken = subscriptionOfferDetailsJson.optString("offerToken");
			
			googlePlayPricingPhases = new GooglePlayPricingPhases(subscriptionOfferDetailsJson.optJSONObject("pricingPhases"));
			
		}
	}	
	
	/**
	 * A missing pricingPhaseList array leaves the list empty rather than null.
	 */
	public static class GooglePlayPricingPhases {
		public List<GooglePlayPricingPhaseList> googlePlayPricingPhaseLists;
		
		public GooglePlayPricingPhases(JSONObject pricingPhasesJson) {
			googlePlayPricingPhaseLists = new ArrayList<GooglePlayPricingPhaseList>();
			
			JSONArray pricingPhaseListArray = pricingPhasesJson.optJSONArray("pricingPhaseList");
			if(pricingPhaseListArray != null) {
				for(int i=0; i<pricingPhaseListArray.length(); i++) {
					googlePlayPricingPhaseLists.add(new GooglePlayPricingPhaseList(pricingPhaseListArray.optJSONObject(i)));
				}
			}
		 
						
		}
	}
	
	/**
	 * One pricing phase of an offer. optInt and optLong give 0 for missing numbers. billingPeriod
	 * is an ISO 8601 duration string such as "P1M".
	 */
	public static class GooglePlayPricingPhaseList {
		public int billingCycleCount;
		public String billingPeriod;
		public String formattedPrice;
		public long priceAmountMicros;
		public String priceCurrencyCode;
		public int recurrenceMode;
		
		public GooglePlayPricingPhaseList(JSONObject pricingPhaseListJson) {
			billingCycleCount = pricingPhaseListJson.optInt("billingCycleCount");
			billingPeriod =  pricingPhaseListJson.optString("billingPeriod");
			formattedPrice =  pricingPhaseListJson.optString("formattedPrice");
			priceAmountMicros = pricingPhaseListJson.optLong("priceAmountMicros");
			priceCurrencyCode = pricingPhaseListJson.optString("priceCurrencyCode");
			recurrenceMode =  pricingPhaseListJson.optInt("recurrenceMode");		
		}
	}
	
	/**
	 * Returns null when productDetails has not been set, so callers must check. All values come
	 * from productDetails, not from this object's fields, and isAvailable is not written. If a put
	 * throws, the error is logged and the JSON built so far is returned. Because title is put
	 * last, it is the key that goes missing.
	 */
	public String toJson() {		
		
		if(productDetails == null) {
			SWGooglePlayIAPHelperUtil.debugLog("SkuDetails from Google Play is not obtained.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
			return null;
		}
		
		JSONObject productJson = new JSONObject();
		
		
		
		try {
			
			productJson.put("swIAPType", iapType.toString());
			
			productJson.put("description", productDetails.getDescription());
			productJson.put("name", productDetails.getName());

			// Present only for one-time products. When it is absent the key is left out, which the
			// parser's has() check handles.
			if(productDetails.getOneTimePurchaseOfferDetails() != null) {
				
				JSONObject oneTimePurchaseOfferDetailsJson = new JSONObject();				
				oneTimePurchaseOfferDetailsJson.put("formattedPrice", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
				oneTimePurchaseOfferDetailsJson.put("priceAmountMicros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
				oneTimePurchaseOfferDetailsJson.put("priceCurrencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
				
				productJson.put("oneTimePurchaseOfferDetails", oneTimePurchaseOfferDetailsJson);		
			}

			productJson.put("productId", productDetails.getProductId());
			productJson.put("productType", productDetails.getProductType());

			// Null for one-time products, and then the subscriptionOfferDetails key is left out.
			if(productDetails.getSubscriptionOfferDetails() != null) {
				JSONArray subscriptionOfferDetailsArray = new JSONArray();
				
				for(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : productDetails.getSubscriptionOfferDetails()) {
					JSONObject subscriptionOfferDetailsJson = new JSONObject();
					JSONObject pricingPhases = new JSONObject();
					JSONArray pricingPhaseList = new JSONArray();
					
					// new JSONArray(Collection) copies the tags in list order.
					subscriptionOfferDetailsJson.put("offerTags", new JSONArray(subscriptionOfferDetails.getOfferTags()));
					subscriptionOfferDetailsJson.put("offerToken", subscriptionOfferDetails.getOfferToken());			
					
					// Nests the phases as pricingPhases.pricingPhaseList, the path
					// GooglePlayPricingPhases reads back.
					for(ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
						JSONObject pricingPhaseListJson = new JSONObject();
						pricingPhaseListJson.put("billingCycleCount", pricingPhase.getBillingCycleCount());
						pricingPhaseListJson.put("billingPeriod", pricingPhase.getBillingPeriod());
						pricingPhaseListJson.put("formattedPrice", pricingPhase.getFormattedPrice());
						pricingPhaseListJson.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
						pricingPhaseListJson.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());						
						pricingPhaseListJson.put("recurrenceMode", pricingPhase.getRecurrenceMode());
						
						pricingPhaseList.put(pricingPhaseListJson);
					}
					
					pricingPhases.put("pricingPhaseList", pricingPhaseList);
					
					subscriptionOfferDetailsJson.put("pricingPhases", pricingPhases);
					subscriptionOfferDetailsArray.put(subscriptionOfferDetailsJson);
				}

				productJson.put("subscriptionOfferDetails", subscriptionOfferDetailsArray);
			}

			productJson.put("title", productDetails.getTitle());
		} catch(Exception e) {
			SWGooglePlayIAPHelperUtil.debugLog("Create product json string failed. \n" + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
			e.printStackTrace();
		}
		
		return productJson.toString();
	}

}
