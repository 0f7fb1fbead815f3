/*
 * Stores one boolean per product id in a private preferences file; setPaid only writes it and
 * isPaid only reads it.
 */
package com.drateno.sdk.game.smspay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers paid products in SharedPreferences.
 */
public class YgSmsPayUtils {
	private static final String PREFERENCES_NAME = "drateno_4_game_sms_pay";

	public static void setPaid(Context context, String productId) {
		// commit writes synchronously, so isPaid sees the value as soon as this returns.
		getPreferences(context).edit().putBoolean(productId, true).commit();
	}

	public static boolean isPaid(Context context, String productId) {
		// Ids that were never stored give false.
		return getPreferences(context).getBoolean(productId, false);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
