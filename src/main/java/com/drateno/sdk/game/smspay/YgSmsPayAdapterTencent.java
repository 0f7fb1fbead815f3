/*
 * Bills a product through WebNetInterface SMS billing points, with an optional second confirmation
 * dialog. onPrePay reads the product's feeId, tip message and title, asks PreSMSBillingPoint for
 * the billing text, and stores the dialog texts in mConfirmTitle and mConfirmMessage.
 * showConfirmTip_Super then shows those texts in a custom dialog kept in firstDialog. pay wraps
 * the caller's listener so that every outcome first closes the progress dialog, hands the wrapper
 * to the current basic adapter, and then reports success for an already paid product, starts
 * SMSBillingPoint, or fails.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talaya.share.android.utils.YLog;
import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetInterface;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.basic.YgBasicAdapterTencent;

import org.json.JSONException;
import org.json.JSONObject;

public class YgSmsPayAdapterTencent extends YgSmsPayAdapterBase {
	
	/**
	 * Key in the product info whose string value "true" adds a second "是否确定支付？" dialog after the
	 * first dialog is accepted.
	 */
	private static final String KEY_SECOND_CONFIRMATION = "secondConfirmation";
	private static final String TAG = "YgSmsPayAdapterTencent";
	/**
	 * Set by showCustomDialog from builder.show(); closeFirstDialog dismisses it and clears it.
	 */
	private AlertDialog firstDialog; // 第一个提示框

	@Override
	public void pay(Activity activity, String productId,
			final Drateno4GameSmsPayListener listener) {
		buildBlockProgress(activity);
		// Every callback closes the blocking progress dialog before forwarding, and does nothing
		// more when the caller passed a null listener.
		Drateno4GameSmsPayListener myListener = new Drateno4GameSmsPayListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailed() {
				closeDialog();
				if (listener != null) {
					listener.onFailed();
				}
			}

			@Override
			public void onCanceled() {
				closeDialog();
				if (listener != null) {
					listener.onCanceled();
				}
			}
		};
		// The cast requires the current basic adapter to be a YgBasicAdapterTencent, otherwise it
		// throws ClassCastException; SMSBillingPoint returns nothing, so results reach myListener
		// through this adapter.
		YgBasicAdapterTencent tencentBasic = (YgBasicAdapterTencent) Drateno4GameBasic
				.getInstance().getCurBasicAdapter(activity);
		tencentBasic.setSmsPayListener(myListener);

		String feeId = null;
		JSONObject extraJson = null;
		String extra = null;
		// optString returns "" for a missing key, so a product without a fee id falls through to
		// onFailed below.
		JSONObject payInfo = getProductInfo(productId);
		if (payInfo != null) {
			feeId = payInfo.optString(getProductFeeIdKey());
			boolean isRepeated = payInfo.optBoolean(getProductIsRepeatedKey());
			// The extra payload carries the product id and its repeat flag, e.g.
			// {"arg1_string":"p1","arg2_boolean":false}.
			extraJson = new JSONObject();
			try {
				extraJson.put("arg1_string", productId);
				extraJson.put("arg2_boolean", isRepeated);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The paid check comes first, so an already owned product succeeds without sending any
		// SMS.
		if (Drateno4GameSmsPay.getInstance().isPaid(activity, productId)) {
			myListener.onSuccess();
		} else if (feeId != null && feeId.length() > 0) {
			showCustomProgressDialog();
			extra = extraJson == null ? null : extraJson.toString();
			// Integer.parseInt throws NumberFormatException for a non-numeric feeId, and nothing
			// here catches it.
			WebNetInterface.SMSBillingPoint(Integer.parseInt(feeId), extra);
		} else {
			myListener.onFailed();
		}
	}

	@Override
	public boolean onPrePay(Context context, String productId) {
		boolean result = true;
		JSONObject payInfo = getProductInfo(productId);
		if (payInfo != null) {
			String feeId = payInfo.optString("feeId");
			// Without a feeId there is nothing to bill.
			if (feeId == null || feeId.length() < 1) {
				YLog.e(TAG, "feeId is null");
				return false;
			}
			String confirmPrefix = payInfo.optString(getTipMessageKey());
			String title = payInfo.optString(getTipTitleKey());
			// An empty title leaves the previous mConfirmTitle in place.
			if (title != null && title.length() > 0) {
				mConfirmTitle = title;
			}
			// The billing text in m_contents goes after the configured prefix, e.g. prefix "Buy
			// 100 gems" gives "Buy 100 gems\n" followed by the contents.
			PreSMSReturn smsReturn = WebNetInterface.PreSMSBillingPoint(Integer
					.parseInt(feeId));
			if (confirmPrefix != null && confirmPrefix.length() > 0) {
				mConfirmMessage = confirmPrefix + "\n" + smsReturn.m_contents;
			} else {
				YLog.w(TAG, "confirmMessage is null");
				mConfirmMessage = smsReturn.m_contents;
			}
		} else {
			YLog.e(TAG, "getProductInfo(" + productId + ") is null");
			result = false;
		}
		return result;
	}

	@Override
	public void showConfirmTip(final Activity activity,final String productId,
			final YgIConfirmPayListener listener) {
		// The wrapper decides what follows the first dialog: with secondConfirmation "true", an
		// accept opens a second dialog; otherwise the first dialog is closed and the result is
		// forwarded.
		showConfirmTip_Super(activity,productId, new YgIConfirmPayListener() {

			@Override
			public void onResult(boolean isSuccess) {

				JSONObject productInfo = YgSmsPayAdapterBase.getProductInfo(productId);
				String second_confirmtion = productInfo == null ? null : productInfo.optString(KEY_SECOND_CONFIRMATION);
				if(second_confirmtion!=null && second_confirmtion.equals("true")){
					// A rejection needs no second question, so the first dialog closes and false
					// is reported at once.
					if(!isSuccess){
						YgSmsPayAdapterTencent.this.closeFirstDialog();
						if(listener!=null){
							listener.onResult(isSuccess);
						}

					}else{
					
						// Only the positive button of this second dialog closes the first dialog
						// and reports true. "返回" and a cancel just close this dialog, which leaves
						// the first dialog open for another choice.
						AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
						dialog.setTitle("提示");
						String confirmMessage = "是否确定支付？";
						dialog.setMessage(confirmMessage);
						dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								YgSmsPayAdapterTencent.this.closeFirstDialog();
								listener.onResult(true);
							}
						});
						dialog.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {


							}
						});

						dialog.show();

					}
				}else{
					// The first dialog is closed here only when a listener was supplied.
					if (listener != null) {
						YgSmsPayAdapterTencent.this.closeFirstDialog();
						listener.onResult(isSuccess);
					}
				}

			}
		});
	}

	public void showConfirmTip_Super(Activity activity,String productId,
			final YgIConfirmPayListener listener) {
		// When the base class refuses the dialog, false is reported without showing any UI.
		if (canAlertConfirmDialog(activity,productId)) {
			showCustomDialog(activity,productId, mConfirmTitle, mConfirmMessage, listener);
		} else {
			listener.onResult(false);
		}
	}

	/**
	 * Builds a dialog with the title and message set on the builder, plus a custom view holding
	 * one horizontal row of two equally weighted buttons.
	 */
	private void showCustomDialog(final Activity activity,final String productId, String title,
			String message, final YgIConfirmPayListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (title != null) {
			builder.setTitle(title);
		}
		// 整体面板
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		if (message != null) {
			builder.setMessage(message);
		}

		// 按钮区域
		LinearLayout buttonLayout = new LinearLayout(activity);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		// OK按钮
		Button buttonOK = new Button(activity);
		LinearLayout.LayoutParams buttonOKLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons use weight 1, so the row is split evenly between them.
		buttonOKLayoutParams.weight = 1;
		buttonOK.setLayoutParams(buttonOKLayoutParams);
		buttonOK.setText("继续");
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// true is reported before the dialog is closed. With secondConfirmation "true" the
				// first dialog must stay open behind the second dialog, so it is not closed here.
				listener.onResult(true);
				String second_confirmtion = YgSmsPayAdapterBase.getProductInfo(productId).optString(KEY_SECOND_CONFIRMATION);
				if(second_confirmtion==null || !second_confirmtion.equals("true")){
					closeFirstDialog();
				}
			}
		});

		buttonLayout.addView(buttonOK);

		// Cancel按钮
		Button buttonCancel = new Button(activity);
		LinearLayout.LayoutParams buttonCancelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonCancelLayoutParams.weight = 1;
		buttonCancel.setLayoutParams(buttonCancelLayoutParams);
		buttonCancel.setText("取消");
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onResult(false);
				closeFirstDialog();
			}
		});
		buttonLayout.addView(buttonCancel);

		// add all view to custom dialog
		layout.addView(buttonLayout);
		builder.setView(layout);
		// A back press or an outside touch reports false; the showConfirmTip wrapper then closes
		// the first dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onResult(false);
			}
		});
		firstDialog = builder.show();

	}

	private void closeFirstDialog() {
		// Dismiss errors are swallowed, and the field is cleared only when the dialog was still
		// showing.
		try {
			if (firstDialog != null && firstDialog.isShowing()) {
				firstDialog.dismiss();
				firstDialog = null;
			}
		} catch (Exception e) {

		}
	}

}
