package com.hg.android.cocos2dx.hgext;

/**
 * Hands the answers of the {@link BillingService} to the registered {@link PurchaseObserver}.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	/**
	 * One observer at a time; registering replaces the previous one.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/** Unregisters the observer if it is the registered one. */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	/**
	 * Synchronized, so the observer's callback runs while the class lock is held.
	 */
	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		// Without a registered observer the answer is dropped.
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
