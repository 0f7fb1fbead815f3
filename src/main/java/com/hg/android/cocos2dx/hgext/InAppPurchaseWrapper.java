/*
 * Exposes in-app purchase operations to native code as static methods and passes purchase results
 * back through native callbacks. A lazily created singleton owns one InAppPurchase object built on
 * the Application activity; building it also schedules that object's billing setup on the UI
 * thread. Support queries and restores go through that object. Purchase requests instead are
 * routed by item id to message sends on the main activity's yodo1local object. The billing
 * observer reports results to onCompleteTransaction and its siblings, which forward them to the
 * native side.
 */
package com.hg.android.cocos2dx.hgext;

import com.hg.android.cocos2dx.Application;
import com.drateno.Yodo1Local;

/**
 * Wrapper class for In App Purchases so we can call it from
 * C++ easily.
 */
public class InAppPurchaseWrapper {

	// singleton
	private static InAppPurchaseWrapper sharedInstance = null;
	
	private InAppPurchase purchaseObject;
	
	/**
	 * Needs Application.getInstance() to exist already; onCreate only posts the billing setup, so
	 * the service is not ready when this constructor returns.
	 */
	protected InAppPurchaseWrapper() {
		purchaseObject = new InAppPurchase(Application.getInstance());
		purchaseObject.onCreate();
	}
	
	/**
	 * Gets singleton reference.
	 */
	public static InAppPurchaseWrapper sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new InAppPurchaseWrapper();
		}
		return sharedInstance;
	}

	/**
	 * Disposes singleton.
	 */
	public static void dispose() {
		// purge unbinds and unregisters only if the billing permission was granted, but the
		// reference is cleared either way, so the next sharedInstance() builds a fresh object.
		if (sharedInstance != null) {
			sharedInstance.purchaseObject.purge();
		}
		sharedInstance = null;
	}
	
	private void requestInAppPurchaseSupportedInternal() {
		purchaseObject.requestIsInappPurchaseSupported();
	}

	/**
	 * Needs Main.getInstance() to have run onCreate, which assigns yodo1local; an id matching none
	 * of the five codes sends nothing and raises no fail callback.
	 */
	private void requestPurchaseInternal(String itemId) {
		System.out.println("itemId====" + itemId);
		// purchases are forwarded to the Drateno billing by item code
		if(itemId.equals("com.hg.townsmen7.prestige_pack_01")){
			Main.getInstance().yodo1local.sendMsg(Yodo1Local.SMALL_PRESTIGE_PAYMENT,itemId);
		}else if (itemId.equals("com.hg.townsmen7.prestige_pack_03")){
			Main.getInstance().yodo1local.sendMsg(Yodo1Local.BIG_PRESTIGE_PAYMENT,itemId);				
		}else if(itemId.equals("com.hg.townsmen7.sp_double_prestige")){
			Main.getInstance().yodo1local.sendMsg(Yodo1Local.DOUBLE_PRESTIGE_PAYMENT,itemId);	
		}else if(itemId.equals("com.hg.townsmen7.fast_forward")){
			Main.getInstance().yodo1local.sendMsg(Yodo1Local.FAST_FORWARD_PAYMENT,itemId);	
		}else if(itemId.equals("com.hg.townsmen7.xp_buff_x2")){
			Main.getInstance().yodo1local.sendMsg(Yodo1Local.DOUBLE_EXE_PAYMENT,itemId);
		}
	}
	
	private void requestRestorePurchasesInternal() {
		purchaseObject.restoreDatabase();
	}
	
	/**
	 * Sets up the instance via JNI call.
	 */
	public static void setupJavaClient () {
		sharedInstance();
	}

	/**
	 * Disposes the java client.
	 */
	public static void disposeJavaClient() {
		dispose();
	}
	
	public static void requestInAppPurchaseSupported() {
		sharedInstance().requestInAppPurchaseSupportedInternal();
	}

	public static void requestPurchase(String itemId) {
		sharedInstance().requestPurchaseInternal(itemId);
	}

	public static void requestRestorePurchases() {
		sharedInstance().requestRestorePurchasesInternal();
	}
	
	public void onCompleteTransaction(String itemId) {
		jniOnCompleteTransaction(itemId);
	}

	public void onFailedTransaction(String itemId) {
		// The status passed to the native side is always 0.
		jniOnFailedTransaction(itemId, 0);
	}

	public void onRestoreTransaction(String itemId) {
		jniOnRestoreTransaction(itemId);
	}

	public void onInAppPurchaseSupported(boolean supported) {
		jniOnInAppPurchaseSupported(supported);
	}
	
	private native void jniOnCompleteTransaction(String itemId);
	private native void jniOnFailedTransaction(String itemId, int status);
	private native void jniOnRestoreTransaction(String itemId);
	private native void jniOnInAppPurchaseSupported(boolean supported);
	
}
