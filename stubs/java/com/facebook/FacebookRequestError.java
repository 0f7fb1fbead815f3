// Stand-in for the Facebook SDK 3 request error (com.facebook.FacebookRequestError).
package com.facebook;

public class FacebookRequestError {
	private final String mErrorMessage;

	public FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
