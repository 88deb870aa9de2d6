package com.drasano.swsdk.iap;

/**
 * Products and purchases arrive as JSON strings rather than objects. SWGooglePlayIAPProduct and
 * SWGooglePlayIAPPurchase each have a constructor that takes such a string. Fetch, query, consume
 * and acknowledge each report through a pair of methods: a success method with a JSON string plus
 * a message, and a failure method with an int error code plus a message.
 */
public interface SWGooglePlayIAPHelperCallback {

    /**
     * Initialization for SWGooglePlayIAPHelper
     * @param initParams Initialization parameters
     */
    public void onInitialized(String initParams);

    /**
     * Called when setup finished
     * @param message Connection result
     */
    public void onBillingSetupFinished(boolean isSucceeded, String message);

    /**
     * Called when billing service disconnected
     * @param errorMessage
     */
    void onBillingServiceDisconnected(String errorMessage);

    /**
     * Called if the user canceled the purchase
     * @param data Purchase data
     */
    public void onTransactionStateCancelled(String data);

    /**
     * Called when product purchase successfully
     * @param purchaseJson Purchase json string
     */
    public void onTransactionStatePurchased(String purchaseJson, String message);

    /**
     * Called if the purchase failed
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    public void onTransactionStateFailed(int errorCode, String errorMessage);

    /**
     * Called when a purchase is restored.
     * send back the restored purchase json string
     * @param purchaseJson Product purchase json string
     */
    public void onTransactionStateRestored(String purchaseJson, String message);

    /**
     * Called when the store is not available
     * @param isStorePlayServicesAvailable Result for checking if Google Play available
     */
    public void onStoreNotAvailable(String isStorePlayServicesAvailable);

    /**
     * Called when fetching products successfully
     * @param productsJson All products format in json string
     */
    public void onFetchProductsSucceeded(String productsJson, String message);

    /**
     * Called when fetching products failed
     * @param errorCode Error code
     * @param errorMessage Reason for failed
     */
    public void onFetchProductsFailed(int errorCode, String errorMessage);

	/**
	 * Called when querying purchases successfully
	 * @param productsJson Product json string
	 * @param message Reserved
	 */
    void onQueryPurchasesSucceeded(String productsJson, String message);

	/**
	 * Called when querying purchases failed
	 * @param errorCode Error code
	 * @param errorMessage Reason for failed
	 */
    void onQueryPurchasesFailed(int errorCode, String errorMessage);
    
	/**
	 * Called when consuming products successfully
	 * @param productsJson Product json string
	 * @param message Reserved
	 */
    void onConsumeFinished(String productsJson, String message);

	/**
	 * Called when consuming products failed
	 * @param errorCode Error code
	 * @param errorMessage Reason for failed
	 */
    void onConsumeFailed(int errorCode, String errorMessage);
    
	/**
	 * Called when acknowledging products successfully
	 * @param productsJson Product json string
	 * @param message Reserved
	 */
    void onAcknowledgePurchaseFinished(String productsJson, String message);

	/**
	 * Called when acknowledging products failed
	 * @param errorCode Error code
	 * @param errorMessage Reason for failed
	 */
    void onAcknowledgePurchaseFailed(int errorCode, String errorMessage);    
}
