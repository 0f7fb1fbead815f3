/*
 * Describes the channel behind YgIChannelConst's unicom constants; it names basic and pay
 * adapters, and getCommunityAdapter returns null.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterUnicom;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterUnicom;

public class YgChannelAdapterUnicom extends YgChannelAdapterBase {

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_unicom;
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_unicom;
	}

	@Override
	public Class<?> getPayAdapterClass() {
		// Instantiated by reflection and initialised with GAME_CHANNEL_NAME_UNICOM, so the pay
		// config file named after it must be present.
		return YgSmsPayAdapterUnicom.class;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterUnicom.class;
	}

	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_UNICOM;
	}
}
