/*
 * Charges through YgUnicomCustomPaySDK, a lazily created MultiModePay subclass. pay reads the
 * seller and product fields from the product info, turns on SMS sending, turns off other payment
 * routes, and calls sms with a callback. The callback maps each result code to the listener and
 * then dismisses the SDK's progress dialog. The overridden checkStatus fills MultimodeConfig from
 * app metadata and the IMSI, and returns true only when all of these values are non-empty.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.content.Context;

import com.infinit.MultimodeBilling.tools.PhoneInfoTools;
import com.infinit.multimode_billing5.net.MultimodeConfig;
import com.multimode_billing_sms.ui.MultiModePay;
import com.talaya.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONObject;

public class YgSmsPayAdapterUnicom extends YgSmsPayAdapterBase {

	private static final String TAG = "YgSmsPayAdapterUnicom";

	@Override
	public void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener) {
		JSONObject payInfo = getProductInfo(productId);
		String company = null;
		String phone = null;
		String gameName = null;
		String productName = null;
		String totalFee = null;
		String feeId = null;
		// When the product info is missing, the fields stay null and sms is still called with
		// them.
		if (payInfo != null) {
			company = payInfo.optString("company");
			phone = payInfo.optString("phone");
			gameName = payInfo.optString("gameName");
			productName = payInfo.optString("productName");
			totalFee = payInfo.optString("totalFee");
			feeId = payInfo.optString("feeId");
		} else {
			YLog.e(TAG, "payInfo is null, productId=" + productId);
		}

		// Any exception thrown while configuring the SDK or calling sms becomes onFailed.
		try {
			YgUnicomCustomPaySDK.getInstance().setEnableSend(true);// 开启发送短信
			YgUnicomCustomPaySDK.getInstance().setSupportOtherPay(false); // 不支持其它方式支付沃商店
			YgUnicomCustomPaySDK.getInstance().sms(activity, company, phone, gameName, productName, totalFee, feeId,
					newMsgCallBack(activity, productId, listener));
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailed();
			}
		}
	}

	@Override
	public void showConfirmTip(Activity activity, String productId, YgIConfirmPayListener listener) {
		if (canAlertConfirmDialog(activity, productId)) {
			if (listener != null) {
				listener.onResult(true);
			}
		} else {
			if (listener != null) {
				listener.onResult(false);
			}
		}
	}

	private MultiModePay.SMSCallBack newMsgCallBack(Context context, final String productId, final Drateno4GameSmsPayListener listener) {
		return new MultiModePay.SMSCallBack() {
			// Button codes 1 and 2 are only logged; the listener hears the outcome solely through
			// SmsResult.
			public void ButtonCLick(int witch) {
				if (witch == 1) {
					YLog.v(TAG, "click ok");
				} else if (witch == 2) {
					YLog.v(TAG, "click cancel");
				}

			}

			public void SmsResult(int smsResutCode, String resultInfo) {
				// Codes 1 and 3 count as success, 2 as failure and 4 as cancel; any other code
				// reaches no listener.
				if (smsResutCode == 1) {
					YLog.v(TAG, "sms pay success");

					if (listener != null) {
						listener.onSuccess();
						
					}
				} else if (smsResutCode == 2) {
					YLog.v(TAG, "sms pay faild");
					if (listener != null) {
						listener.onFailed();
					}
				} else if (smsResutCode == 3) {
					YLog.v(TAG, "sms pay success");

					if (listener != null) {
						listener.onSuccess();
						
					}
				} else if (smsResutCode == 4) {
					YLog.v(TAG, "sms pay cancel");
					if (listener != null) {
						listener.onCanceled();
					}
				}
				// The progress dialog is dismissed after every result, including unrecognised
				// codes.
				YgUnicomCustomPaySDK.getInstance().DismissProgressDialog();

			}
			
			// Returns the product's repeat flag, or false when the product info is missing.
			private boolean isRepeat(String productId){
				boolean isRepeat = false;
				JSONObject payInfo = getProductInfo(productId);
				if(payInfo != null){
					isRepeat = payInfo.optBoolean(getProductIsRepeatedKey());
				}else{
					YLog.e(TAG, "payInfo is null, productId=" + productId);
				}
				return isRepeat;
			}

		};
	}

	/**
	 * The single instance is created on the first getInstance call and then reused, so the flags
	 * set in pay carry over to later payments.
	 */
	static class YgUnicomCustomPaySDK extends MultiModePay {

		private static YgUnicomCustomPaySDK mInstance;

		public static YgUnicomCustomPaySDK getInstance() {
			if (mInstance == null) {
				mInstance = new YgUnicomCustomPaySDK();
			}
			return mInstance;
		}

		@Override
		public boolean checkStatus() {
			YLog.d(TAG, "YgUnicomCustomPaySDK -> checkStatus()");
			boolean staue = false;
			// Uses the context held by Drateno4GameBasic rather than the activity passed to pay.
			Context context = Drateno4GameBasic.getInstance().getContext();
			try {
				MultimodeConfig.setAppId(PhoneInfoTools.getAppid(context));
				MultimodeConfig.setCpId(getCpid(context));
				MultimodeConfig.setFidsms(PhoneInfoTools.getFidSms(context));
				if ((!MultimodeConfig.getAppId().equals(""))
						&& (MultimodeConfig.getAppId() != null)
						&& (!MultimodeConfig.getCpId().equals(""))
						&& (MultimodeConfig.getCpId() != null)
						&& (!MultimodeConfig.getFidsms().equals(""))
						&& (MultimodeConfig.getFidsms() != null)) {
					try {
						// A non-empty IMSI is also required; an exception here, or in the config
						// setup above, leaves the status false.
						if (!PhoneInfoTools.getIMSI(context).equals("")) {
							String imsi = PhoneInfoTools.getIMSI(context);
							MultimodeConfig.setImsi(imsi);
							staue = true;
						}
					} catch (Exception e) {

					}
				}
			} catch (Exception e) {
			}

			return staue;

		}

		private String getCpid(Context context) {
			String cpid;
			try {
				String cpid_u = PhoneInfoTools.getMetaInfo(context,
						"cpId_unicom").toString();
				// Drops the first five characters of the cpId_unicom meta value, e.g. "abcde12345"
				// becomes "12345". A shorter or missing value throws and yields "".
				cpid = cpid_u.substring(5, cpid_u.length());
			}
			// 如果cpid获取不到，则返回"",保证获取数据出现异常的时候程序不奔溃
			catch (Exception e) {
				YLog.e(TAG, "meta-data cpId_unicom not found");
				e.printStackTrace();
				cpid = "";
			}
			return cpid;
		}

	}

}
