// Stand-in for the Facebook SDK 3 legacy client (com.facebook.android.Facebook): no network, dialogs end in onError.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String mAccessToken;
	private long mAccessExpires;

	/**
	 * appId is dropped; the SDK's client keeps it.
	 */
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/** No token service to extend with; serviceListener is unused. */
	public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
		return false;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The dialog cannot load its page; the listener hears onError later on the main thread. */
	public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(() ->
				listener.onError(new DialogError("No network: dialog " + action + " not shown", -1, null)));
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		throw new IOException("No network: request " + graphPath + " not sent");
	}
}
