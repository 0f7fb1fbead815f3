/*
 * Reuses the shared product table and confirmation texts. onPrePay copies the tip message and
 * title into mConfirmMessage and mConfirmTitle. showConfirmTip forwards the result of
 * canAlertConfirmDialog. pay checks the product fields, logs any that are missing, and calls
 * onSuccess only when the product is already paid.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.content.Context;

import com.talaya.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONObject;

public class YgSmsPayAdapterTom extends YgSmsPayAdapterBase {
	private static final String TAG = "YgSmsPayAdapterTom";

	@Override
	public void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener) {
			JSONObject payInfo = getProductInfo(productId);
			JSONObject textInfo = getTipHintInfoJson();
			// When either the product info or the tip hint info is missing, pay returns without
			// any callback.
			if(payInfo!=null && textInfo!=null){
				
				String feeId = payInfo.optString(getProductFeeIdKey());
				if(feeId==null || feeId.length() < 1 ){
					YLog.e(TAG, "feeId is null");
				}
				int totlaFee = payInfo.optInt("totalFee");
				// optInt yields 0 both for a missing key and for a real zero, so the string form
				// is checked to detect an absent totalFee.
				if(payInfo.optString("totalFee").length() < 1){
					YLog.e(TAG, "totalFee is null");
				}
				
				if(mConfirmTitle==null || mConfirmTitle.length() < 1){
					YLog.e(TAG, "title is null");
				}
				
				if(mConfirmMessage==null || mConfirmMessage.length() < 1){
					YLog.e(TAG, "confirmMessage is null");
				}
				
				boolean isRepeated = payInfo.optBoolean(getProductIsRepeatedKey());
				
				if (Drateno4GameSmsPay.getInstance().isPaid(activity, productId)) {
					if (listener != null) {
						listener.onSuccess();
					}
				}

			}
	}

	@Override
	public boolean onPrePay(Context context, String productId) {
		boolean result = true;
		JSONObject payInfo = getProductInfo(productId);
		if(payInfo == null)
		{
			result = false;
		}else{
			String confirmPrefix = payInfo.optString(getTipMessageKey());
			String title = payInfo.optString(getTipTitleKey());
			// The title is taken only together with a non-empty message, so an empty message
			// leaves both fields unchanged.
			if (confirmPrefix != null && confirmPrefix.length() > 0) {
				mConfirmMessage = confirmPrefix;
				mConfirmTitle = title;
			}
		}

		return result;
	}

	@Override
	public void showConfirmTip(Activity activity, String productId, YgIConfirmPayListener listener) {
		if(canAlertConfirmDialog(activity,productId)){
			if(listener!=null){
				listener.onResult(true);
			}
		}else{
			if(listener!=null){
				listener.onResult(false);
			}
		}
	}
}
