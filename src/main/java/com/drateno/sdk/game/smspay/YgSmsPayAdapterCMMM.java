/*
 * Sends the product's feeId from the pay config to SMSPurchase.smsOrder and maps the billing
 * result onto the listener; it does not record the product as paid through YgSmsPayUtils.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.talaya.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;

/**
 * Pays the product's feeId through SMSPurchase; only its order-ok code counts as success.
 */
public class YgSmsPayAdapterCMMM extends YgSmsPayAdapterBase {
	private static final String TAG = "YgSmsPayAdapterCMMM";

	@Override
	public void pay(Activity activity, String productId, final Drateno4GameSmsPayListener listener) {
		// Looked up again because pay can be called without onPrePay; an unknown id fails without
		// contacting SMSPurchase.
		JSONObject payInfo = getProductInfo(productId);
		if (payInfo == null) {
			YLog.e(TAG, "payInfo is null, productId=" + productId);
			listener.onFailed();
			return;
		}
		// A missing feeId is passed on as an empty string.
		SMSPurchase.getInstance().smsOrder(activity, payInfo.optString(getProductFeeIdKey()),
				new OnSMSPurchaseListener() {

					@Override
					public void onInitFinish(int code) {
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onBillingFinish(int code, HashMap arg1) {
						YLog.i(TAG, "onBillingFinish code=" + code);
						// Every other code, a cancel included, is reported as onFailed; this
						// adapter never calls onCanceled.
						if (code == PurchaseCode.ORDER_OK) {
							listener.onSuccess();
						} else {
							listener.onFailed();
						}
					}
				});
	}
}
