// Stand-in for the China Unicom multimode SDK's device helpers (com.infinit.MultimodeBilling.tools.PhoneInfoTools): manifest meta-data and the SIM's IMSI.
package com.infinit.MultimodeBilling.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class PhoneInfoTools {
	/** Meta-data appId_unicom as text, "" when absent. */
	public static String getAppid(Context context) {
		return metaText(context, "appId_unicom");
	}

	/** Meta-data fidSms_unicom as text, "" when absent. */
	public static String getFidSms(Context context) {
		return metaText(context, "fidSms_unicom");
	}

	/** The application's meta-data value of that name, or null. */
	public static Object getMetaInfo(Context context, String name) {
		try {
			Bundle meta = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The SIM's subscriber id, "" when unknown or not permitted. */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static String metaText(Context context, String name) {
		Object value = getMetaInfo(context, name);
		return value == null ? "" : value.toString();
	}
}
