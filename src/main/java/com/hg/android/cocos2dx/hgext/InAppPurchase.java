package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.HashSet;

/**
 * Implementation of the In App Purchase API to
 * allow the game to purchase stuff from the Android Market.
 */
public class InAppPurchase {
	private static final boolean DEBUG = false;
	private static final String DEBUG_TAG = "iap";

	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";

	BillingService mBillingService;
	
	Handler mHandler;
	
	private IapObserver mObserver;

	private boolean mIapAllowed = true;
	public boolean mBillingSupported = false;
	
	HashSet<String> mSuccessQueue = new HashSet<String>();
	
	HashSet<String> mOwnedItems = new HashSet<String>(); 

	private Activity mActivity;

	
	public InAppPurchase (Activity activity) {
		mActivity = activity;

		// IAP is only used if the billing permission is granted to this package.
		mIapAllowed = mActivity.getPackageManager().
				checkPermission("com.android.vending.BILLING", mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Sets up the billing service on the UI thread.
	 */
	public void onCreate () {
		mActivity.runOnUiThread (new Runnable () { public void run () {
			// all creation tasks created here in the GUI thread
			createPastDatabase();
		}});
	}
	

	void createPastDatabase() {

		mBillingService = new BillingService();
		mBillingService.setContext(mActivity.getApplicationContext());
		
		mHandler = new Handler();
		mObserver = new IapObserver (mActivity, mHandler);
		ResponseHandler.register(mObserver);
	}

	
	/**
	 * trigger a buy success event in the game code.
	 */
	public void triggerBuySuccess(String itemid, int amount, String deverloperPayload) {
		InAppPurchaseWrapper.sharedInstance().onCompleteTransaction(itemid);
	}


	/**
	 * trigger a buy failed event in the game code.
	 */
	public void triggerBuyFail (String itemid, String deverloperPayload) {
		InAppPurchaseWrapper.sharedInstance().onFailedTransaction(itemid);
	}
	
	/**
	 * Starts the service to observe for in app purchase events in the android market.
	 */
	public void onConnect () {
		if (mIapAllowed) {
			ResponseHandler.register(mObserver);
		}
	}

	
	/**
	 * Disconnect the service that observes the play store for in app purchase events.
	 */
	public void onDisconnect () {
		if (mIapAllowed) {
			ResponseHandler.unregister(mObserver);
		}
	}

	
	/**
	 * destroy the service and persistent data.
	 */
	public void purge () {
		if (mIapAllowed) {
			mBillingService.unbind();
			ResponseHandler.unregister(mObserver);
		}
	}


	/**
	 * @return Returns true, if an item has been purchased already.
	 */
	public boolean isItemPurchased (String productKey) {
		return mOwnedItems.contains(productKey);
	}
	

	/**
	 * @return Returns true,
	 * 		if is currently queued for purchase,
	 * 			and(!) if it is supported by the billing service.
	 */
	public boolean isItemQueued (String productKey) {
		return !mBillingSupported ? false : mSuccessQueue.contains(productKey);
	}
	
	
	/**
	 * Reports in-app billing as supported to the game, on the UI thread.
	 */
	public void requestIsInappPurchaseSupported() {
		mActivity.runOnUiThread (new Runnable() { public void run() {
			mObserver.onBillingSupported(true);
		} });
	}


	/**
	 * Request to purchase a product in the Google Play Store.
	 * 
	 * @return false if the item is already queued, otherwise the result of the billing request.
	 */
	public boolean requestPurchase (String productKey, String payload) {
		// skip items that are already queued for purchase
		if (mSuccessQueue.contains(productKey))
			return false;

		mSuccessQueue.add(productKey);
		
		return mBillingService.requestPurchase(productKey, payload);
	}

	
	/**
	 * Makes a call to the BillingService to restore all purchased items from the Google server.
	 */
	void restoreDatabase() {
		mBillingService.restoreTransactions();
	}

	
	/**
	 * In App Purchase observer for the Android Market.
	 */
	private class IapObserver extends PurchaseObserver {

		public IapObserver (Activity activity, Handler handler) {
			super (activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			mBillingSupported = supported;
			
			InAppPurchaseWrapper.sharedInstance().onInAppPurchaseSupported(supported);
		}
		
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			mSuccessQueue.remove(itemId);
			switch (purchaseState) {
			case PURCHASED: // The user has been charged for this purchase. 
				mOwnedItems.add(itemId);
				triggerBuySuccess(itemId, quantity, developerPayload);
				break;
				
			case CANCELED: // The charge failed on the server.
			case REFUNDED: //The user received a refund for this purchase. 
				triggerBuyFail(itemId, developerPayload);
				break;
				
			default:
				break;
			}
		}
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			switch (responseCode) {
			case RESULT_OK:
				// already handled by "onPurchaseStateChange"
				break;
				
			case RESULT_USER_CANCELED:
			case RESULT_ITEM_UNAVAILABLE: //The sku is unavailable.
			case RESULT_SERVICE_UNAVAILABLE: // The network connection is down.
			case RESULT_BILLING_UNAVAILABLE: // This billing API version is not supported for the type requested.
			case RESULT_ERROR:
			case RESULT_DEVELOPER_ERROR: //Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In app Billing in Google Play, or does not have the necessary permissions in its manifest.
				mSuccessQueue.remove(request.mProductId);
				triggerBuyFail(request.mProductId, request.mDeveloperPayload);
				break;
			}
		}
		
		@Override 
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			switch (responseCode) {
			case RESULT_OK:
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("db_initialized", true);
				edit.commit();
				break;

			default:
				break;
			}
		}
	}
	
}
