/*
 * Implemented by singletons registered with YgInstanceManage; its destroy calls destroyInstance on
 * each of them.
 */
package com.drateno.sdk.game.instance.manage;

public interface YgIinstanceManage {

	void destroyInstance();
}
