/*
 * Describes the channel behind YgIChannelConst's cmcc constants. It has a basic adapter only: the
 * null pay and community classes make the base getters return null, so startPay on this channel
 * reports onFailed at once.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterCMCC;

public class YgChannelAdapterCmcc extends YgChannelAdapterBase {

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_cmcc;
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_cmcc;
	}

	@Override
	public Class<?> getPayAdapterClass() {
		return null;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterCMCC.class;
	}

	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_CMCC;
	}
}
