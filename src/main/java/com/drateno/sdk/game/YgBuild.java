/*
 * Reads the common config from a raw resource found by name and answers the publish channel from
 * it. Each call goes to PropertiesUtils again, since nothing is cached here; Yg1FeatureChecker
 * reads the same config through getCommonConfig.
 */
package com.drateno.sdk.game;

import android.content.Context;

import com.talaya.share.android.utils.RR;
import com.talaya.share.utils.PropertiesUtils;

import java.util.Properties;

public class YgBuild {
	private static final String COMMON_CONFIG_FILE_NAME = "drateno_4_game_common_config";

	/**
	 * Null when the common config or its publishChannelName is missing.
	 */
	public static String getPublishChannelName(Context context) {
		Properties properties = getCommonConfig(context);
		return properties == null ? null : properties.getProperty("publishChannelName");
	}

	/**
	 * Package-private so that Yg1FeatureChecker in this package can read it.
	 */
	static Properties getCommonConfig(Context context) {
		return PropertiesUtils.getPropertiesFromRaw(context, RR.raw(context, COMMON_CONFIG_FILE_NAME));
	}
}
