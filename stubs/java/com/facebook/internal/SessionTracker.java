// Stand-in for the Facebook SDK 3 session tracker (com.facebook.internal.SessionTracker): follows a given or the active session.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker {
	private static final List<SessionTracker> sTrackers = new ArrayList<SessionTracker>();

	private final Session.StatusCallback mCallback;
	/** null: the tracker follows the active session. */
	private Session mSession;

	public SessionTracker(Context context, Session.StatusCallback callback) {
		mCallback = callback;
		sTrackers.add(this);
		attach(getSession());
	}

	public Session getSession() {
		return mSession != null ? mSession : Session.getActiveSession();
	}

	public Session getOpenSession() {
		Session session = getSession();
		return session != null && session.isOpened() ? session : null;
	}

	public boolean isTrackingActiveSession() {
		return mSession == null;
	}

	public void setSession(Session session) {
		detach(getSession());
		mSession = session;
		attach(getSession());
	}

	public void stopTracking() {
		detach(getSession());
		sTrackers.remove(this);
	}

	/** Called by Session.setActiveSession: trackers following the active session move their callback over. */
	public static void onActiveSessionChanged(Session oldSession, Session newSession) {
		for (SessionTracker tracker : new ArrayList<SessionTracker>(sTrackers)) {
			if (tracker.mSession == null) {
				tracker.detach(oldSession);
				tracker.attach(newSession);
			}
		}
	}

	private void attach(Session session) {
		if (session != null) {
			session.addCallback(mCallback);
		}
	}

	private void detach(Session session) {
		if (session != null) {
			session.removeCallback(mCallback);
		}
	}
}
