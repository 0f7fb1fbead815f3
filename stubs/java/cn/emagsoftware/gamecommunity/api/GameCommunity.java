// Stand-in for the China Mobile game community SDK (cn.emagsoftware.gamecommunity.api.GameCommunity): nothing to connect to, calls do nothing.
package cn.emagsoftware.gamecommunity.api;

import android.app.Activity;

public class GameCommunity {
	public static void initializeSDK(Activity activity, String appName, String key, String secret, String appId, String packageName) {
	}

	public static void clearChallengeState() {
	}

	public static void exit() {
	}
}
