/*
 * Charges through AppConnect.pay and posts every FeeCallBack event to the main handler, so dialogs
 * and listener calls run on the UI thread. payListener and payIsFinish are shared with
 * onCustomProgressDialogFocusChanged. After the progress dialog has changed state more than once
 * and gains focus, that handler waits 12 seconds and reports a cancel if neither success nor error
 * has arrived. onPrePay formats the confirmation text from the fee id and amount. On the unicom
 * operator channel the confirmation step is skipped.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.content.Context;

import com.google.pay.AppConnect;
import com.google.pay.FeeCallBack;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.OperatorUtils;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.channel.YgIChannelConst;

import java.util.HashMap;

import org.json.JSONObject;

public class YgSmsPayAdapterUucun extends YgSmsPayAdapterBase {

	private static final String TAG = "YgSmsPayAdapterUucun";
	private Drateno4GameSmsPayListener payListener;
	private boolean payIsFinish;
	/**
	 * Holds the base message as it stood at construction and serves as the format template, so
	 * rewriting mConfirmMessage in onPrePay does not change the template for later products.
	 */
	private String mInitMessage = mConfirmMessage;

	@Override
	public void pay(final Activity activity, String productId, final Drateno4GameSmsPayListener listener) {
		YLog.i(TAG, "pay productId=" + productId);
		JSONObject jsonObj = getProductInfo(productId);
		if (jsonObj != null) {
			// Stored for the focus handler, which may report a cancel long after pay returns.
			payListener = listener;
			ProductInfo productInfo = new ProductInfo(jsonObj);
			payIsFinish = false;
			AppConnect.getInstance(activity).pay(productInfo.feeId, productInfo.amount, productInfo.feeType,
					productInfo.secretKey, null, new FeeCallBack() {
						public void onSuccess() { // 支付成功
							payIsFinish = true;
							Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									closeDialog();
									if (listener != null) {
										listener.onSuccess();
									}
								}
							});
						}
						// The progress dialog is built and shown only once the SDK signals the
						// start, not when pay is called.
						public void onStart() { // 开始支付
							payIsFinish = false;
							Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {

								@Override
								public void run() {
									buildBlockProgress(activity);
									showCustomProgressDialog();
								}
							});
						}
						// onResult leaves payIsFinish unchanged. Result code 88079 leaves the
						// dialog open and the listener untold, and any other code closes the
						// dialog and reports failure.
						public void onResult(final int resultCode, String reason) { // 支付失败返回
							Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									if(resultCode != 88079){
										closeDialog();
										if (listener != null) {
											listener.onFailed();
										}
									}
								}
							});
						}
						public void onError(int errorCode, String reason) { // 支付错误返回
							payIsFinish = true;
							Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									closeDialog();
									if (listener != null) {
										listener.onFailed();
									}
								}
							});
						}
					});
		} else {
			YLog.e(TAG, "productId " + productId + " is not exist ");
		}
	}

	@Override
	public boolean onPrePay(Context context, String productId) {
		JSONObject payInfo = getProductInfo(productId);
		boolean result = true;
		if (payInfo != null) {
			ProductInfo productInfo = new ProductInfo(payInfo);
			String feeName = productInfo.feeId;
		 // amount/100 is integer division, so an amount of 250 is formatted as 2 in the template's
		 // placeholder.
		 mConfirmMessage = "你即将购买"+feeName+","+String.format(mInitMessage, productInfo.amount/100);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void showConfirmTip(Activity activity, String productId, YgIConfirmPayListener listener) {
		// For the unicom operator the confirmation dialog is skipped and payment proceeds directly.
		if (OperatorUtils.getOperatorChannelId(activity) == YgIChannelConst.CHANNEL_ID_unicom) {
			if (listener != null) {
				listener.onResult(true);
			}
		} else {
			super.showConfirmTip(activity, productId, listener);
		}
	}

	class ProductInfo {
		/**
		 * Missing keys default to "" for strings, 0 for ints and false for the flag.
		 */
		ProductInfo(JSONObject json) {
			feeId = json.optString(getProductFeeIdKey());
			isRepeated = json.optBoolean(getProductIsRepeatedKey());
			amount = json.optInt("amount");
			feeType = json.optInt("feeType");
			secretKey = json.optString("secretKey");
			json.optString("argsMaps");
		}

		String feeId;
		boolean isRepeated;
		int amount;
		int feeType;
		String secretKey;
		HashMap<String, String> argsMaps;
	}
	
	@Override
	protected void onCustomProgressDialogFocusChanged(Context context, boolean hasFocus) {
		System.out.println("onCustomProgressDialogFocusChanged===" + hasFocus);
		// Each focus change raises the dialog's state count; a cancel check is scheduled only from
		// the second change onward, and only when focus is gained during a payment.
		if(dialog!=null){
			dialog.addState();
			if(dialog.getState()>1 && hasFocus && payListener!=null){
				// Each qualifying focus gain schedules its own delayed check. A success or error
				// callback that arrives within the 12000 ms sets payIsFinish and suppresses the
				// cancel.
				Drateno4GameBasic.getInstance().getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						if(!payIsFinish){
							payListener.onCanceled();
						}
					}
				}, 12000);
			}
		}
	}

}
