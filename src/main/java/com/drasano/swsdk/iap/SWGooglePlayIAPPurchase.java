/*
 * Captures one Google Play purchase, built either from a billing-library Purchase or from JSON,
 * and serializes it with toJson. The Purchase-based constructor keeps the Purchase object. toJson
 * reads account identifiers and quantity from it, so toJson needs an object built that way. The
 * JSON constructor leaves purchase null and reads back only the flat fields that toJson writes.
 */
package com.drasano.swsdk.iap;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class SWGooglePlayIAPPurchase {

	public String orderId;
	public String packageName;
	public String productId;	
	public long purchaseTime;
	public String purchaseToken;
	
	/**
	 * Purchase state as reported by Google Play
	 */
	public int purchaseState;
	public boolean acknowledged;
	public boolean autoRenewing;
	public String originalJson;
	public String signature;
	public Purchase purchase;

	
	public SWGooglePlayIAPPurchase(Purchase purchase) {
		this.purchase = purchase;
		orderId = purchase.getOrderId();
		
		packageName = purchase.getPackageName();
		// Keeps only the first product id in getProducts(). Any later ids in a multi-product
		// purchase are not stored.
		productId = purchase.getProducts().get(0);

		purchaseTime = purchase.getPurchaseTime();
		purchaseToken = purchase.getPurchaseToken();
		purchaseState = purchase.getPurchaseState();
		acknowledged = purchase.isAcknowledged();
		autoRenewing = purchase.isAutoRenewing();
		originalJson = purchase.getOriginalJson();
		signature = purchase.getSignature();
	}	

	/**
	 * Missing keys become "", 0 or false. A malformed string is logged and leaves every field at
	 * its default. purchase stays null.
	 */
	public SWGooglePlayIAPPurchase(String purchaseJsonString) {
		
		try {
			
			JSONObject purchaseJson = new JSONObject(purchaseJsonString);
			
			orderId = purchaseJson.optString("orderId");
			packageName = purchaseJson.optString("packageName");
			productId = purchaseJson.optString("productId");
			purchaseTime = purchaseJson.optLong("purchaseTime");
			purchaseToken = purchaseJson.optString("purchaseToken");			
			purchaseState = purchaseJson.optInt("purchaseState");
			acknowledged = purchaseJson.optBoolean("acknowledged");
			autoRenewing = purchaseJson.optBoolean("autoRenewing");
			originalJson = purchaseJson.optString("originalJson");
			signature = purchaseJson.optString("signature");		
			
			
		} catch(JSONException e) {
			SWGooglePlayIAPHelperUtil.debugLog("Create purchase object failed. \n" + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
			e.printStackTrace();
		}

	}

	
	/**
	 * Writes the same flat keys the JSON constructor reads, plus accountIdentifiers and quantity,
	 * which the JSON constructor does not read back. JSONException is logged, and whatever was put
	 * before it is returned.
	 */
	public String toJson() {
		
		JSONObject purchaseJson = new JSONObject();
		
		try {
			purchaseJson.put("orderId", orderId);
			
			purchaseJson.put("packageName", packageName);
			purchaseJson.put("productId", productId);
			purchaseJson.put("purchaseTime", purchaseTime);
			purchaseJson.put("purchaseToken", purchaseToken);
			purchaseJson.put("purchaseState", purchaseState);
			purchaseJson.put("acknowledged", acknowledged);
			purchaseJson.put("autoRenewing", autoRenewing);
			purchaseJson.put("originalJson", originalJson);
			purchaseJson.put("signature", signature);
			
			// The identifiers object is nested only when the Purchase has one. Otherwise the
			// accountIdentifiers key is left out.
			if(purchase.getAccountIdentifiers() != null) {
				JSONObject accountIdentifiersJson = new JSONObject();
				accountIdentifiersJson.put("obfuscatedAccountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
				accountIdentifiersJson.put("obfuscatedProfileId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
				
				purchaseJson.put("accountIdentifiers", accountIdentifiersJson);
			}
			
			purchaseJson.put("quantity", purchase.getQuantity());
			
		} catch (JSONException e) {
			SWGooglePlayIAPHelperUtil.debugLog("Create purchase json string failed. \n" + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
			e.printStackTrace();
		}		
		
		return purchaseJson.toString();
	}
	
}
