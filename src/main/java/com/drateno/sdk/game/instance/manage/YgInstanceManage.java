/*
 * A lazily created singleton maps keys to registered objects, and adding under a key already in
 * use replaces the earlier object. destroy calls each registered object and then empties the map,
 * so a second destroy does nothing until new registrations arrive.
 */
package com.drateno.sdk.game.instance.manage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered singletons so that destroy can clear them all.
 */
public class YgInstanceManage {
	private static YgInstanceManage instance = null;
	private Map<String, YgIinstanceManage> mManages = new HashMap<String, YgIinstanceManage>();

	public static YgInstanceManage getInstance() {
		if (instance == null) {
			instance = new YgInstanceManage();
		}
		return instance;
	}

	private YgInstanceManage() {
	}

	public void addManage(String key, YgIinstanceManage manage) {
		mManages.put(key, manage);
	}

	public void destroy() {
		// HashMap order is unspecified, so no order of destruction can be relied on.
		// destroyInstance must not call addManage, which would change the map during the loop.
		for (YgIinstanceManage manage : mManages.values()) {
			manage.destroyInstance();
		}
		mManages.clear();
	}
}
