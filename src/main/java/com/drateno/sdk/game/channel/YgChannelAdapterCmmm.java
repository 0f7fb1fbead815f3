/*
 * Describes the cmmm pay channel: its config key, its channel id, its SMS pay and basic adapter
 * classes, and its display name.
 */
package com.drateno.sdk.game.channel;

import com.drateno.sdk.game.basic.YgBasicAdapterCMMM;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterCMMM;

public class YgChannelAdapterCmmm extends YgChannelAdapterBase{

	@Override
	public String getConfigChannelKey() {
		return YgIChannelConst.CHANNEL_CONFIG_KEY_cmmm; 
	}

	@Override
	public int getChannelId() {
		return YgIChannelConst.CHANNEL_ID_cmmm; 
	}

	@Override
	public Class<?> getPayAdapterClass() {
		return YgSmsPayAdapterCMMM.class;
	}

	@Override
	public Class<?> getBasicAdapterClass() {
		return YgBasicAdapterCMMM.class;
	}

	/**
	 * cmmm has no community adapter class, so null is returned.
	 */
	@Override
	public Class<?> getCommunityAdapterClass() {
		return null;
	}

	@Override
	public String getChannelName() {
		return YgIChannelConst.GAME_CHANNEL_NAME_CMMM;
	}
}
