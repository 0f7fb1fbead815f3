/*
 * Static device helpers that check for a vibrator, vibrate for a duration given in seconds, and
 * read the app's version name from the package manager.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;

import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint({ "NewApi", "InlinedApi" })
public class CCDevicePlatform {
	
	/*
	 * Specifies if this device supports vibration
	 */
	public static boolean	isVibraSupported() {
		Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// hasVibrator exists only from Honeycomb on, so older devices are assumed to have a
		// vibrator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return v.hasVibrator();
		}
			
		return true;
	}
	
	/*
	 * Will cause the device to vibrate for the given seconds
	 */
	public static void	vibrate(float seconds) {
		Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// Seconds become milliseconds and are truncated: 0.25 gives 250 ms, and 0.0005 gives 0.
		v.vibrate((long) (seconds *1000));
	}
	
	/*
	 * Returns the version number of the application
	 */
	public static String getVersionNumber() {
		// Returned as the fallback when the package lookup throws NameNotFoundException.
		String s = "1.0.0";
		try {
		     Activity context = (Activity) Cocos2dxActivity.getContext();
		     PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		     s = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

}
