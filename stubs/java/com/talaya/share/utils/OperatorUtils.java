// Replacement for the talaya share library's operator lookup (com.talaya.share.utils.OperatorUtils): the SIM's carrier as channel id.
package com.talaya.share.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorUtils {
	/** From the SIM operator (MCC+MNC): China Mobile 1, China Telecom 2, China Unicom 4, anything else or no SIM 0. */
	public static int getOperatorChannelId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null) {
			return 0;
		}
		switch (operator) {
		case "46000":
		case "46002":
		case "46007":
			return 1;
		case "46001":
		case "46006":
			return 4;
		case "46003":
		case "46005":
		case "46011":
			return 2;
		default:
			return 0;
		}
	}

	/** Whether the SIM belongs to one of the three carriers. */
	public static boolean checkOperatorAvailability(Context context) {
		return getOperatorChannelId(context) != 0;
	}
}
