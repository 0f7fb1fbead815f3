/*
 * Exposes the more-games intro flag and URL, the offline banner URL, the sleep-mode override and
 * Facebook support by passing each getter to a native method. The values therefore come from the
 * native library, which must be loaded before any call.
 */
package com.hg.android.cocos2dx.hgutil;

public class Configuration {

	public static boolean hasMoregamesIntro() {
		return jniHasMoreGamesIntro();
	}

	public static String getMoregamesUrl() {
		return jniGetMoregamesUrl();
	}

	public static String getOfflineBannerUrl() {
		return jniGetOfflineBannerUrl();
	}

	public static boolean getOverrideSleepMode() {
		return jniGetOverrideSleepMode();
	}

	public static boolean hasFacebook() {
		return jniHasFacebook();
	}

	private static native boolean jniHasMoreGamesIntro();
	private static native String jniGetMoregamesUrl();
	
	private static native String jniGetOfflineBannerUrl();
	private static native boolean jniGetOverrideSleepMode();
	
	private static native boolean jniHasFacebook();
}
