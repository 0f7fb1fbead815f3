/*
 * Contract for a source of a channel's three adapter kinds, each looked up for a given Context; it
 * mirrors the three getters of YgChannelAdapterBase.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;

import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

public interface IAdapterFactory {

	YgBasicAdapterBase getBasicAdapter(Context context);

	YgCommunityAdapterBase getCommunityAdapter(Context context);

	YgSmsPayAdapterBase getSmsPayAdapter(Context context);
}
