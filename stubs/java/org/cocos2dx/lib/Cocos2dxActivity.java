// Stand-in for the cocos2d-x engine's game activity (org.cocos2dx.lib.Cocos2dxActivity): no GL, no native calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";

	private static Cocos2dxActivity sInstance;
	private static Context sContext;
	/** Application context of the activity that named the package; serves assets before a game activity exists. */
	private static Context sAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the statics; the engine's activity also builds its GL view and text field
		// here.
		sInstance = this;
		sContext = this;
	}

	public static Cocos2dxActivity getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setPackageName(Activity activity, String packageName) {
		sAppContext = activity.getApplicationContext();
		Log.d(TAG, "package " + packageName);
	}

	/** The asset's descriptor, or null when there is no context yet or the asset cannot be opened. */
	public static AssetFileDescriptor openAssetFileDescriptor(String fileName) {
		Context context = sContext != null ? sContext : sAppContext;
		if (context == null) {
			return null;
		}
		try {
			return context.getAssets().openFd(fileName);
		} catch (IOException e) {
			Log.w(TAG, "cannot open asset " + fileName, e);
			return null;
		}
	}
}
