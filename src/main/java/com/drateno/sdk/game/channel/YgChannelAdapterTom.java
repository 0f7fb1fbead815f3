/*
 * Describes the channel behind YgIChannelConst's tom constants; it names basic and pay adapters
 * and leaves the community adapter null.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterTom;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterTom;

public class YgChannelAdapterTom extends YgChannelAdapterBase {

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_tom;
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_tom;
	}

	@Override
	public Class<?> getPayAdapterClass() {
		// The base class instantiates this class and inits it with GAME_CHANNEL_NAME_TOM, which
		// selects the pay config file its products come from.
		return YgSmsPayAdapterTom.class;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterTom.class;
	}

	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_TOM;
	}
}
