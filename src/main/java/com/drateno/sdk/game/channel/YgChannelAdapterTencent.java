/*
 * Describes the channel behind YgIChannelConst's tencent constants, with a basic and a pay adapter
 * but no community adapter.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterTencent;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterTencent;

public class YgChannelAdapterTencent extends YgChannelAdapterBase {

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_tencent;
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_tencent;
	}

	@Override
	public Class<?> getPayAdapterClass() {
		// getSmsPayAdapter creates this class and inits it with GAME_CHANNEL_NAME_TENCENT, whose
		// pay config file must exist for any product to be found.
		return YgSmsPayAdapterTencent.class;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterTencent.class;
	}

	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_TENCENT;
	}
}
