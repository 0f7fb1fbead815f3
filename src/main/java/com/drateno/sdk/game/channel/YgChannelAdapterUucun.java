/*
 * Describes the channel behind YgIChannelConst's uucun constants; basic and pay adapters are
 * named, and there is no community adapter.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterUucun;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterUucun;

public class YgChannelAdapterUucun extends YgChannelAdapterBase {

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_uucun;
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_uucun;
	}

	@Override
	public Class<?> getPayAdapterClass() {
		// Needs an accessible no-argument constructor; init with GAME_CHANNEL_NAME_UUCUN then
		// picks the pay config file it reads.
		return YgSmsPayAdapterUucun.class;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterUucun.class;
	}

	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_UUCUN;
	}
}
