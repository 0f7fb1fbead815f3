/*
 * Keeps the application context in a static field from onCreate on, so static code can reach it;
 * before onCreate runs, getContext returns null.
 */
package com.drateno.sdk.game;

import android.app.Application;
import android.content.Context;

public class Drateno4GameApplicaton extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
