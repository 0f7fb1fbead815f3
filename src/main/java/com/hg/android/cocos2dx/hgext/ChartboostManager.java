/*
 * Keeps a lazily created singleton that captures the cocos activity when it is constructed. It
 * declares native callbacks for interstitial events, each keyed by a location string. isActivated
 * reports whether the singleton exists without creating it.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChartboostManager {
	/*
	 * singleton methods
	 */
	private static ChartboostManager sharedInstance = null;
	private Activity mActivity = Cocos2dxActivity.getInstance();
	
	public static ChartboostManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ChartboostManager();
		} 
		return sharedInstance;
	}
	
	/**
	 * Unlike sharedInstance, this never creates the instance; it turns true once any code has
	 * called sharedInstance.
	 */
	public static boolean isActivated() {
		boolean ret = (sharedInstance != null);
		return ret;
	}
	
	private static void register(String cbAppId, String cbAppSignature) {
		Activity activity = (Activity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public boolean onBackPressed() {
	    return false;
	}
	
	/*
	 * promotion helper methods
	 */
	
	private static boolean isInterstitialReady(final String location) {
		return false;
	}
	

	private static void cacheInterstitial(final String location) {
	}
	
	private static void showInterstitial(final String location) {
	}
	
	/*
	 * Chartboost listener (callbacks)
	 */

	public native void jniDidCacheInterstitial(String location);
	public native void jniDidClickInterstitial(String location);
	public native void jniDidCloseInterstitial(String location);
	public native void jniDidDismissInterstitial(String location);
	public native void jniDidFailToLoadInterstitial(String location);
	public native void jniDidShowInterstitial(String location);
}
