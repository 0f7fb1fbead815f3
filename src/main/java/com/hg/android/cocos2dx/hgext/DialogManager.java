/*
 * Shows an alert with two or three buttons on the UI thread and reports the pressed button to
 * native code: 0 for negative, 1 for positive and 2 for neutral. jniOnDialogClicked is called on
 * the lazily created singleton.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogManager extends Activity {
	/*
	 * singleton methods
	 */
	private static DialogManager sharedInstance = null;
	
	public static DialogManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new DialogManager();
		} 
		return sharedInstance;
	}
	
	/*
	 * wrapper methods
	 */
	private static void showDialog(final String fTitle, final String fMessage, final String fButton0, final String fButton1, final String fButton2, String fLink) {
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This builder is cancelable by default, so back closes the dialog without any
				// jniOnDialogClicked call.
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle(fTitle);
				dialog.setMessage(fMessage);
				dialog.setNegativeButton(fButton0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DialogManager.sharedInstance().jniOnDialogClicked(0);
					}
				}).create();
				dialog.setPositiveButton(fButton1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DialogManager.sharedInstance().jniOnDialogClicked(1);
					}
				});
				// The third button appears only for a non-empty label; fButton2 must be non-null,
				// since equals is called on it.
				if (!(fButton2.equals(""))) {
					dialog.setNeutralButton(fButton2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DialogManager.sharedInstance().jniOnDialogClicked(2);
						}
					}).create();
				}
				dialog.show();
			}
		});
		return;
	}
	
	/*
	 * native callbacks
	 */
	public native void jniOnDialogClicked(int button);

}
