// Stand-in for the Facebook SDK 3 graph request (com.facebook.Request): no network, every request ends in an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private final String mGraphPath;
	private final Callback mCallback;
	private String mRestMethod;

	/**
	 * parameters and httpMethod are dropped here; the SDK's Request sends them.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mGraphPath = graphPath;
		mCallback = callback;
	}

	public void setRestMethod(String restMethod) {
		mRestMethod = restMethod;
	}

	public Response executeAndWait() {
		String target = mRestMethod != null ? mRestMethod : mGraphPath;
		return new Response(null, null, new FacebookRequestError("No network: request " + target + " not sent"));
	}

	/** Each callback gets its response later on the main thread, as the SDK's async task delivers it. */
	public static void executeBatchAsync(Request... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			final Response response = request.executeAndWait();
			if (request.mCallback != null) {
				main.post(() -> request.mCallback.onCompleted(response));
			}
		}
	}
}
