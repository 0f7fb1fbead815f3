package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * This dialog asks the user to rate the application.
 * <p>
 * When the user chooses to participate, the market is opened with the link provided
 * by {@link #startRateMe(String)}.
 * <p>
 * The activity is only kept as singleton to report results back to the JNI when
 * it is closed.
 */
public class RateMe extends Activity  {

	//This class is singleton
	private static RateMe sharedInstance = null;
	
	/**
	 * Gets shared instance
	 * @return The shared instance of RateMe.
	 */
	public static RateMe sharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new RateMe();
		}
		return sharedInstance;
	}

	
	/**
	 * Displays a dialog to ask the user if he would like to rate the application.
	 * The response is directly send back to the native code.
	 */
	private static void showRateMeDialog(String theTitle, String theBody, String theButton1Label, String theButton2Label, String theRateURL) {
		final String fTitle = theTitle;
		final String fMessage = theBody;
		final String fButton1 = theButton1Label;
		final String fButton2 = theButton2Label;
		final String fLink = theRateURL;
		
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());  
				dialog.setTitle(fTitle);
				dialog.setMessage(fMessage);  		
				
				dialog.setNeutralButton(fButton2, new DialogInterface.OnClickListener() {  	  
					public void onClick(DialogInterface dialog, int whichButton) { 				 		
						sharedInstance().jniOnRateMeClicked(false);	 		
					}  
				}).create();  
								
				dialog.setPositiveButton(fButton1, new DialogInterface.OnClickListener() {  	  
					public void onClick(DialogInterface dialog, int which) {  		
						startRateMe(fLink);
						sharedInstance().jniOnRateMeClicked(true);	 		
					}  
				});
				
				dialog.show();  
			}
		});		
	}


	/**
	 * Opens the given link, or the market page of this application, where the user can rate it.
	 */
	public static void startRateMe(String rateURL) {
		try {
			Uri marketUri;
			if (rateURL.length() > 0) {
				marketUri = Uri.parse(rateURL);
			} else {
				// default to the android market
				ApplicationInfo applicationInfo = Cocos2dxActivity.getContext().getApplicationInfo();
				marketUri = Uri.parse("market://details?id=" + applicationInfo.packageName);
			}
			
			Intent rateMeIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			Cocos2dxActivity.getContext().startActivity(rateMeIntent);
			Log.i("rate me", "open rate-url: " + marketUri);
		} catch (ActivityNotFoundException e) {
			Log.e("rate me", "Cannot launch market to rate the application.", e);
		}
	}

	
	public native void jniOnRateMeClicked(boolean accepted);
	
	
}
