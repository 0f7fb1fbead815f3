// Stand-in for the Tencent web-net SMS billing SDK (com.tencent.webnet.WebNetInterface): billing answers SMS_NOT_SENT unless a test set it to pay.
package com.tencent.webnet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WebNetInterface {
	/** SendSMSCB codes: the billing SMS was sent (paid), or not. */
	public static final int SMS_SENT = 1040;
	public static final int SMS_NOT_SENT = 1041;

	private static WebNetEvent sEvent;
	private static boolean sTestPays;

	/** Test hook, called by nothing in the program: true makes later billing answer SMS_SENT. */
	public static void setTestPays(boolean pays) {
		sTestPays = pays;
	}

	public static void Init(Activity activity, WebNetEvent event) {
		sEvent = event;
	}

	public static void SetCurActivity(Activity activity) {
	}

	public static void Destroy() {
		sEvent = null;
	}

	public static PreSMSReturn PreSMSBillingPoint(int billingPoint) {
		PreSMSReturn ret = new PreSMSReturn();
		ret.m_contents = "Billing point " + billingPoint + " is paid by one SMS.";
		return ret;
	}

	/** The result reaches the event given to Init later on the main thread, with the caller's extra; without Init nothing answers. */
	public static void SMSBillingPoint(int billingPoint, final String extra) {
		final WebNetEvent event = sEvent;
		if (event == null) {
			Log.w("WebNetInterface", "SMSBillingPoint " + billingPoint + " before Init");
			return;
		}
		final int code = sTestPays ? SMS_SENT : SMS_NOT_SENT;
		new Handler(Looper.getMainLooper()).post(() -> event.SendSMSCB(code, extra));
	}
}
