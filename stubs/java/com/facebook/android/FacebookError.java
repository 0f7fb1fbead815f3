// Stand-in for the Facebook SDK 3 server error (com.facebook.android.FacebookError).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private final int mErrorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
