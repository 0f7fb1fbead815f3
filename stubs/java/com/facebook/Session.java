// Stand-in for the Facebook SDK 3 session (com.facebook.Session): nothing signs in, opening ends CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.SessionTracker;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String KEY_APP_ID = "com.facebook.Session.applicationId";
	private static final String KEY_STATE = "com.facebook.Session.state";
	private static Session sActive;

	private final String mApplicationId;
	private SessionState mState;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	private Session(String applicationId, SessionState state) {
		mApplicationId = applicationId;
		mState = state;
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static void setActiveSession(Session session) {
		Session old = sActive;
		sActive = session;
		if (old != session) {
			SessionTracker.onActiveSessionChanged(old, session);
		}
	}

	/** The session saved in the bundle by saveSession, or null; cachingStrategy is unused. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(KEY_STATE) == null) {
			return null;
		}
		Session session = new Session(bundle.getString(KEY_APP_ID), SessionState.valueOf(bundle.getString(KEY_STATE)));
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putString(KEY_APP_ID, session.mApplicationId);
			bundle.putString(KEY_STATE, session.mState.name());
		}
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	/** No session ever opens, so there is never a token. */
	public String getAccessToken() {
		return null;
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		open("read");
	}

	public void openForPublish(OpenRequest request) {
		open("publish");
	}

	/** kind ("read" or "publish") is named in the failure, so the game's report shows which login was asked for. */
	private void open(String kind) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Cannot open a session in state " + mState);
		}
		setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in for " + kind + " failed: no sign-in service"));
	}

	public void closeAndClearTokenInformation() {
		if (!mState.isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	/**
	 * Always false here; the SDK's Session takes the login result and answers true when it handled
	 * it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Callbacks registered now hear of the change later on the main thread, as the SDK posts them. */
	private void setState(final SessionState state, final Exception exception) {
		mState = state;
		final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
		new Handler(Looper.getMainLooper()).post(() -> {
			for (StatusCallback callback : callbacks) {
				callback.call(Session.this, state, exception);
			}
		});
	}

	public static final class Builder {
		private String mApplicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(mApplicationId, SessionState.CREATED);
		}
	}

	/** The login's options; the stand-in shows no login, so they change nothing. */
	public static final class OpenRequest {
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
