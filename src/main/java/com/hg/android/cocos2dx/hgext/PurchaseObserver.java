package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of the market billing service, registered with {@link ResponseHandler}.
 */
public abstract class PurchaseObserver {

	/**
	 * The answers arrive on the thread of the request, so neither the activity nor the handler
	 * is kept here.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
	}

	/**
	 * ResponseHandler calls only the purchase and restore responses.
	 */
	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
