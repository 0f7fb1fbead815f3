// Stand-in for the China Mobile MM SMS purchase SDK (mm.sms.purchasesdk.SMSPurchase): orders answer ORDER_FAIL unless a test set it to pay.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase {
	private static SMSPurchase sInstance;
	private static boolean sTestPays;

	private final Handler mMain = new Handler(Looper.getMainLooper());

	public static SMSPurchase getInstance() {
		if (sInstance == null) {
			sInstance = new SMSPurchase();
		}
		return sInstance;
	}

	/** Test hook, called by nothing in the program: true makes later orders answer ORDER_OK. */
	public static void setTestPays(boolean pays) {
		sTestPays = pays;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		mMain.post(() -> listener.onInitFinish(PurchaseCode.INIT_OK));
	}

	/** The result reaches the listener later on the main thread; its map holds the pay code. */
	public void smsOrder(Context context, String payCode, final OnSMSPurchaseListener listener) {
		final int code = sTestPays ? PurchaseCode.ORDER_OK : PurchaseCode.ORDER_FAIL;
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		mMain.post(() -> listener.onBillingFinish(code, result));
	}

	public static String getReason(int code) {
		switch (code) {
		case PurchaseCode.INIT_OK:
			return "init ok";
		case PurchaseCode.ORDER_OK:
			return "order ok";
		case PurchaseCode.ORDER_FAIL:
			return "order failed: not paid";
		default:
			return "code " + code;
		}
	}
}
