// Stand-in for the Facebook SDK 3 dialog error (com.facebook.android.DialogError).
package com.facebook.android;

public class DialogError extends Throwable {
	/**
	 * errorCode and failingUrl are dropped; the SDK keeps them for its getters.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
