/*
 * Subclasses describe one channel by config key, id, name and three adapter classes. The base
 * turns those classes into objects by reflection through create. Only the pay adapter is
 * initialised, and it gets the channel name that selects its pay config file.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;

import com.talaya.share.android.utils.YLog;
import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

/**
 * A channel names its adapter classes; each getter creates a new instance, or null when the
 * channel has no such adapter.
 */
public abstract class YgChannelAdapterBase {
	private static final String TAG = "YgChannelAdapterBase";

	public abstract String getConfigChannelKey();

	public abstract int getChannelId();

	public abstract Class<?> getPayAdapterClass();

	public abstract Class<?> getBasicAdapterClass();

	public abstract Class<?> getCommunityAdapterClass();

	public abstract String getChannelName();

	public YgBasicAdapterBase getBasicAdapter(Context context) {
		return (YgBasicAdapterBase) create(getBasicAdapterClass());
	}

	public YgCommunityAdapterBase getCommunityAdapter(Context context) {
		return (YgCommunityAdapterBase) create(getCommunityAdapterClass());
	}

	public YgSmsPayAdapterBase getSmsPayAdapter(Context context) {
		// The class must extend YgSmsPayAdapterBase; the cast happens after create returns,
		// outside its catch.
		YgSmsPayAdapterBase payAdapter = (YgSmsPayAdapterBase) create(getPayAdapterClass());
		if (payAdapter != null) {
			// init receives getChannelName, which becomes the last part of the pay config file
			// name.
			payAdapter.init(context, getChannelName());
		}
		return payAdapter;
	}

	/**
	 * Needs an accessible no-argument constructor; a private or missing one ends up in the catch
	 * and yields null.
	 */
	private static Object create(Class<?> cls) {
		if (cls == null) {
			return null;
		}
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			YLog.e(TAG, "can not create " + cls.getName() + ": " + e);
			return null;
		}
	}
}
