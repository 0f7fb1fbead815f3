/*
 * startPay asks YgChannelAdapterFactory for the pay adapter of the activity, lets it validate the
 * product and set its dialog text, shows its confirm dialog, and calls its pay only after a yes.
 * Failures before the dialog report onFailed, a declined dialog reports onCanceled, and the
 * adapter's pay reports the rest. isPaid only reads the local record kept by YgSmsPayUtils.
 */
package com.drateno.sdk.game;

import android.app.Activity;
import android.content.Context;

import com.talaya.share.android.utils.YLog;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.smspay.YgIConfirmPayListener;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayUtils;

/**
 * Pays a product through the current channel's pay adapter: confirm first, then pay.
 */
public class Drateno4GameSmsPay {
	private static final String TAG = "Drateno4GameSmsPay";
	private static Drateno4GameSmsPay instance = null;

	public static Drateno4GameSmsPay getInstance() {
		if (instance == null) {
			instance = new Drateno4GameSmsPay();
		}
		return instance;
	}

	private Drateno4GameSmsPay() {
	}

	public void startPay(final Activity activity, final String productId,
			final Drateno4GameSmsPayListener listener) {
		final YgSmsPayAdapterBase adapter = YgChannelAdapterFactory.getInstance().getSmsPayAdapter(activity);
		// Short-circuits on a null adapter. onPrePay must come before showConfirmTip because it
		// loads the product's confirm title and message into the adapter.
		if (adapter == null || !adapter.onPrePay(activity, productId)) {
			YLog.e(TAG, "can not pay " + productId + ", pay adapter=" + adapter);
			// The listener is dereferenced without a null check, so it is required.
			listener.onFailed();
			return;
		}
		adapter.showConfirmTip(activity, productId, new YgIConfirmPayListener() {
			@Override
			public void onResult(boolean isSuccess) {
				if (isSuccess) {
					// The same adapter instance that ran onPrePay makes the payment.
					adapter.pay(activity, productId, listener);
				} else {
					listener.onCanceled();
				}
			}
		});
	}

	/**
	 * True only after YgSmsPayUtils.setPaid stored this product id; nothing in startPay writes
	 * that flag.
	 */
	public boolean isPaid(Context context, String productId) {
		return YgSmsPayUtils.isPaid(context, productId);
	}
}
