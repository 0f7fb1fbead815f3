/*
 * A lazily created singleton reads the common config once, with the context of the first
 * getInstance call; later calls ignore their context and any config change.
 */
package com.drateno.sdk.game;

import android.content.Context;

import java.util.Properties;

/**
 * Feature switches of the common config, read once; an absent switch is off.
 */
public class Yg1FeatureChecker {
	private static Yg1FeatureChecker instance = null;

	private boolean isSupportSmsPay;
	private boolean isSupportCommunity;

	public static Yg1FeatureChecker getInstance(Context context) {
		if (instance == null) {
			instance = new Yg1FeatureChecker(context);
		}
		return instance;
	}

	private Yg1FeatureChecker(Context context) {
		// A null config leaves both switches false.
		Properties properties = YgBuild.getCommonConfig(context);
		if (properties != null) {
			// parseBoolean is true only for "true" in any letter case; a missing key (null) or any
			// other text gives false.
			isSupportSmsPay = Boolean.parseBoolean(properties.getProperty("supportSmsPay"));
			isSupportCommunity = Boolean.parseBoolean(properties.getProperty("supportCommunity"));
		}
	}

	public boolean isSupportSmsPay() {
		return isSupportSmsPay;
	}

	public boolean isSupportCommuntiy() {
		return isSupportCommunity;
	}
}
