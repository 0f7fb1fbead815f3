/*
 * Describes the channel behind YgIChannelConst's telecom constants. Only a basic adapter is named;
 * with null pay and community classes the base getters return null, so startPay here reports
 * onFailed straight away.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterTelecom;

public class YgChannelAdapterTelecom extends YgChannelAdapterBase {

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_telecom;
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_telecom;
	}

	@Override
	public Class<?> getPayAdapterClass() {
		return null;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterTelecom.class;
	}

	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_TELECOM;
	}
}
