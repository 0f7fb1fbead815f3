package com.hg.android.cocos2dx.hgext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Sends billing requests to the market's billing service. Where nothing on the device offers that
 * service, each request is answered at once through {@link ResponseHandler} with
 * {@link Consts.ResponseCode#RESULT_BILLING_UNAVAILABLE}.
 */
public class BillingService implements ServiceConnection {

	/**
	 * The service is looked up by this action alone.
	 */
	private static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	private Context mContext;
	private boolean mBound = false;

	/** A request to buy a product. */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to restore the purchases of the user. */
	public static class RestoreTransactions {
	}

	/**
	 * Must be set before any request; binding and unbinding use it without a null check.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @return false when the market's billing service is not available; the request has then
	 * been answered already.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		if (bindToMarketBillingService()) {
			return true;
		}
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload),
				Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	/**
	 * @return false when the market's billing service is not available; the request has then
	 * been answered already.
	 */
	public boolean restoreTransactions() {
		if (bindToMarketBillingService()) {
			return true;
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(),
				Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	/**
	 * Binds the market's billing service, only if something on the device resolves its intent.
	 */
	private boolean bindToMarketBillingService() {
		// Binds at most once; later requests reuse the binding until unbind.
		if (!mBound) {
			Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION);
			// bindService is tried only when some service resolves the action; if either step
			// fails mBound stays false and the next request tries again.
			mBound = mContext.getPackageManager().resolveService(intent, 0) != null
					&& mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		return mBound;
	}

	/**
	 * Does nothing unless bound, so a second call has no effect.
	 */
	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
