// Stand-in for the AppConnect fee SDK (com.google.pay.AppConnect): payment answers onResult(NOT_PAID) unless a test set it to pay.
package com.google.pay;

import android.content.Context;

import java.util.HashMap;

public class AppConnect {
	public static final int NOT_PAID = -1;

	private static AppConnect sInstance;
	private static boolean sTestPays;

	public static AppConnect getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppConnect();
		}
		return sInstance;
	}

	/** Test hook, called by nothing in the program: true makes later payments answer onSuccess. */
	public static void setTestPays(boolean pays) {
		sTestPays = pays;
	}

	public void initSdk(String appKey, String channel) {
	}

	/** Callbacks come on the caller's thread: onStart, then onSuccess or onResult(NOT_PAID, ...). */
	public void pay(String feeId, int amount, int feeType, String secretKey, HashMap<String, String> args, FeeCallBack callback) {
		callback.onStart();
		if (sTestPays) {
			callback.onSuccess();
		} else {
			callback.onResult(NOT_PAID, "not paid: " + feeId);
		}
	}

	/** Releases the SDK: the next getInstance makes a new one. */
	@Override
	public void finalize() {
		if (sInstance == this) {
			sInstance = null;
		}
	}
}
