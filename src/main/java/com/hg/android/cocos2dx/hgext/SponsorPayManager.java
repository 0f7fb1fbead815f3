/*
 * Keeps a per-installation UUID and exposes static entry points for coin, unlock-item, offer-wall
 * and interstitial requests, whose bodies are empty here, so calls to them return with no effect.
 * The native methods are bound to the native library through JNI. getUuid reads the UUID from the
 * "options" preferences once, creates and stores a random one on first use, and then serves it
 * from a static cache.
 */
package com.hg.android.cocos2dx.hgext;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SponsorPayManager {

	private static final String P_DEVICE_UUID = "UniqueIdent";

	/** Unique ID of this installation of the app. */
	private static UUID mUuid;

	private static String token;

	public static void register(String appId, String sToken) {}

	public static void requestCoins(String appId) {}
	public static void requestUnlockItems(String appId) {}

	public static void displayOfferWall(String appId) {}
	public static void displayUnlockOfferWall(String unlockItemId, String unlockItemName, String appId) {}

	public static void loadShowInterstitial(String appId) {}

	public static native void jniOnCoinsEarned(int newcoins, String uniqueEventId);
	public static native void jniOnUnlockItemsReceived(String unlockItemIds, String unlockItemNames);

	public static native void jniOnWillShowInterstitial(String nativeObserverName);
	public static native void jniOnNoInterstitialAvailable(String nativeObserverName);
	public static native void jniOnInterstitialRequestError(String nativeObserverName);
	public static native void jniOnInterstitialLoadingTimeOut(String nativeObserverName);

    public static UUID getUuid() {
		// Later calls skip the preferences read, and because the field is static the value lasts
		// for the whole process.
		if (mUuid != null) return mUuid;

		SharedPreferences optionsPref = Cocos2dxActivity.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);
		String uuidString = optionsPref.getString(P_DEVICE_UUID, null);
		if (uuidString != null) {
			mUuid = UUID.fromString(uuidString);
		} else {
			// On first run a random UUID is made and committed synchronously, so every later
			// launch reads the same value.
			mUuid = UUID.randomUUID();
			SharedPreferences.Editor optionsEdit = optionsPref.edit();
			optionsEdit.putString(P_DEVICE_UUID, mUuid.toString());
			optionsEdit.commit();
		}
		return mUuid;
	}
}
