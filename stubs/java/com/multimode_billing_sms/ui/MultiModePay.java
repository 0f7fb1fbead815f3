// Stand-in for the China Unicom multimode SMS billing SDK (com.multimode_billing_sms.ui.MultiModePay): unpaid (result 2) unless a test set it to pay.
package com.multimode_billing_sms.ui;

import android.app.Activity;
import android.app.AlertDialog;

public class MultiModePay {
	/** SmsResult codes used here: paid, not paid, cancelled. */
	public static final int RESULT_PAID = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_CANCELED = 4;

	public interface SMSCallBack {
		void ButtonCLick(int which);

		void SmsResult(int resultCode, String resultInfo);
	}

	private static boolean sTestPays;
	private boolean mEnableSend;

	/** Test hook, called by nothing in the program: true makes later confirmed payments answer RESULT_PAID. */
	public static void setTestPays(boolean pays) {
		sTestPays = pays;
	}

	public void setEnableSend(boolean enable) {
		mEnableSend = enable;
	}

	public void setSupportOtherPay(boolean support) {
	}

	/** Whether the billing configuration is complete; subclasses fill it in. */
	public boolean checkStatus() {
		return true;
	}

	/** The SDK's confirm dialog: OK gives ButtonCLick(1) then the SMS result, cancel or back ButtonCLick(2) then RESULT_CANCELED. */
	public void sms(Activity activity, String company, String phone, String gameName, String productName,
			String totalFee, String feeId, final SMSCallBack callback) {
		if (!checkStatus()) {
			callback.SmsResult(RESULT_FAILED, "billing configuration incomplete");
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(gameName)
				.setMessage(productName + " " + totalFee + "\n" + company + " " + phone)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					callback.ButtonCLick(1);
					if (mEnableSend && sTestPays) {
						callback.SmsResult(RESULT_PAID, "paid");
					} else {
						callback.SmsResult(RESULT_FAILED, "not paid");
					}
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
				.setOnCancelListener(dialog -> {
					callback.ButtonCLick(2);
					callback.SmsResult(RESULT_CANCELED, "canceled");
				})
				.show();
	}

	/** The stand-in shows no progress dialog of its own. */
	public void DismissProgressDialog() {
	}
}
