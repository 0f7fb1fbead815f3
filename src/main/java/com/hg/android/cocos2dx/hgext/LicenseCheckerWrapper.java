package com.hg.android.cocos2dx.hgext;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;
import com.hg.android.cocos2dx.Application;

/**
 * An Android license checker to check if the app is licensed by the user or not.
 * <p>
 * The class is singleton.
 * <p>
 * The results of the Android license checker are passed back to the native code over JNI.
 * @see Main
 */
public class LicenseCheckerWrapper {
	private static final String TAG = "LicenseChecker";
	
	// singleton
	private static LicenseCheckerWrapper instance;

	private LicenseChecker mChecker;

	private static LicenseCheckerWrapper getInstance() {
		return instance;
	}
	
	LicenseCheckerWrapper(String publicKey, byte[] salt) {
		Context context = Application.getInstance().getApplicationContext();
        String deviceId = Settings.Secure.getString(
        		context.getContentResolver(), 
        		Settings.Secure.ANDROID_ID);

        String packageName = context.getPackageName();
        mChecker = new LicenseChecker(
            context, new ServerManagedPolicy(context,
            		new AESObfuscator(salt, packageName, deviceId)),
            publicKey);
	}
	
	/**
	 * Initialize the license checker.
	 * @param publicKey the licensing public key.
	 * @param salt a set of random bytes wrapped in a Base64 string.
	 */
	public static void initialize (String publicKey, String salt) {
		if (instance == null) {
			byte[] salt_bytes;
			try {
				salt_bytes = Base64.decode(salt);
			} catch (Base64DecoderException ex) {
				ex.printStackTrace();
				salt_bytes = new byte[0];
			}
			instance = new LicenseCheckerWrapper(publicKey, salt_bytes);
		}
	}
	
	/**
	 * cleanup the static instance.
	 */
	public static void cleanup() {
		if (instance != null) {
			instance = null;
		}
	}
	
	
	/**
	 * Starts the license check, if the checker has been initialized.
	 */
	public static void doCheck() {
		// if there is no instance, then no licence checker has been set up
		// and the license can be assumed as true.
		if (getInstance() != null) {
			getInstance().mChecker.checkAccess(getInstance().new MyLicenseCheckerCallback());
		}
	}
	
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		
        @Override
        public void allow(int policyReason) {
            if (Application.getInstance().isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            jniOnLicenseAllowed(policyReason == Policy.RETRY);
        }
        
        @Override
        public void dontAllow(int policyReason) {
            if (Application.getInstance().isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should not allow access; tell the native code whether a retry is possible.
            jniOnLicenseDisallowed(policyReason == Policy.RETRY);
        }
        
        @Override
        public void applicationError(int errorCode) {
            if (Application.getInstance().isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            Log.i(TAG, "Error received: " + errorCode);
        }
        
    }
	
	
	private native void jniOnLicenseAllowed(boolean retry);

	private native void jniOnLicenseDisallowed(boolean retry);

}
