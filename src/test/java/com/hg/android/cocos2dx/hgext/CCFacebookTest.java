/*
 * Drives CCFacebook on a started game whose Facebook SDK cannot sign in, and checks what the game
 * is told through log lines under the "engine" tag, each "jniOnRequestFailed" or
 * "jniOnRequestSuccess" followed by request type, request id and details. The tests cover a token
 * restored from preferences, request ids growing by one, REST requests failing on a worker thread
 * but reported on the main thread, logout with and without an open session, and authorize choosing
 * read or publish. The active session is reset before and after each test, and
 * CCFacebook.onDestroy() runs after each one.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.drateno.GameStart;
import com.facebook.Session;
import com.facebook.SessionState;
import com.hg.android.cocos2dx.Application;

import java.lang.reflect.Constructor;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** CCFacebook on a started game (Facebook on), through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CCFacebookTest {

	/**
	 * Start of the report for a failed login, with type 0 and id 0; the reason follows "Log in for
	 * ".
	 */
	private static final String LOGIN_FAILED = "jniOnRequestFailed 0 0 0 Log in for ";

	@Before
	public void startGame() throws Exception {
		Session.setActiveSession(null); // the stand-in's active session is static: none left from an earlier test
		GameStart.start();
	}

	@After
	public void stopTracking() {
		Session.setActiveSession(null);
		CCFacebook.onDestroy(); // as Main.onDestroy: this game's tracker stops following sessions
	}

	private static SharedPreferences prefs() {
		return Application.getInstance().getPreferences(Context.MODE_PRIVATE);
	}

	/** Waits (bounded) until the game has been told this line; some reports come from worker threads. */
	private static void assertTold(String line) throws InterruptedException {
		// Polls at most 200 times with 25 ms sleeps, about 5 s, idling the main looper each round
		// so reports posted there get delivered.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
				if (item.msg.equals(line)) {
					return;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("game not told: " + line + "\ntold: " + ShadowLog.getLogsForTag("engine"));
	}

	/**
	 * Unlike assertTold this checks once without waiting, after a single idle of the main looper.
	 */
	private static boolean told(String prefix) {
		ShadowLooper.idleMainLooper();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			if (item.msg.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** An open session as the SDK would restore it (the stand-in never signs in). */
	private static Session openSession() throws Exception {
		// The (app id, state) constructor is not public, so reflection builds a session already in
		// OPENED state without any sign-in.
		Constructor<Session> ctor = Session.class.getDeclaredConstructor(String.class, SessionState.class);
		ctor.setAccessible(true);
		return ctor.newInstance("1234", SessionState.OPENED);
	}

	@Test
	public void facebook_tokenRestored_loginRequestsAndDialogs_eachReportedWithTheirIds() throws Exception {
		// The token and expiry must be in the preferences under "access_token" and
		// "access_expires" before registerAppId, which loads them into mFacebook.
		prefs().edit().putString("access_token", "saved-token").putLong("access_expires", 4242L).commit();
		CCFacebook.registerAppId("1234", "secret");
		assertEquals("saved-token", CCFacebook.mFacebook.getAccessToken());
		assertEquals(4242L, CCFacebook.mFacebook.getAccessExpires());

		// With no sign-in available the login fails and the session stays invalid.
		CCFacebook.requestAuthorize(false, "publish_actions");
		ShadowLooper.idleMainLooper();
		assertTrue(told(LOGIN_FAILED));
		assertFalse(CCFacebook.isSessionValid());

		// every request on the closed session fails, told with its type and the id it returned; ids grow by one
		int first = CCFacebook.requestMe(null);
		// Each row pairs the request type the game expects with the id the call returned; if
		// requestMe returned 5, requestFriends must return 6 and its report start
		// "jniOnRequestFailed 3 6 ".
		int[][] typeAndId = {
				{2, first},
				{3, CCFacebook.requestFriends()},
				{8, CCFacebook.requestGetScore()},
				{7, CCFacebook.requestPostScore(100)},
				{9, CCFacebook.requestPostAction("ns", "build", new String[] {"town"}, new String[] {"t1"})},
				{10, CCFacebook.requestGetAction("ns", "build", null)},
				{12, CCFacebook.requestGetAppRequests()},
				{11, CCFacebook.requestPostAppRequest("42", "join", new String[] {"k"}, new String[] {"v"})},
				{15, CCFacebook.requestRawGraph("me/friends")},
				{16, CCFacebook.requestRawFQL("SELECT uid FROM user WHERE uid = me()")},
				{4, CCFacebook.requestFriendInvite("come", "42")},
				{5, CCFacebook.requestFriendChallenge("beat me", "42")},
		};
		for (int i = 0; i < typeAndId.length; i++) {
			assertEquals(first + i, typeAndId[i][1]);
			String prefix = "jniOnRequestFailed " + typeAndId[i][0] + " " + typeAndId[i][1] + " ";
			// Waits up to 200 × 25 ms for each report, since some failures arrive from worker
			// threads.
			for (int wait = 0; wait < 200 && !told(prefix); wait++) {
				Thread.sleep(25);
			}
			assertTrue("game not told: " + prefix, told(prefix));
		}
		// None of the requests on the closed session was reported as a success.
		assertFalse(told("jniOnRequestSuccess"));
	}

	@Test
	public void restRequests_sentToTheirRestMethod_workerFailureToldOnTheMainThread() throws Exception {
		CCFacebook.registerAppId("1234", "secret");
		int friends = CCFacebook.requestAppFriends();
		// The failure message names the REST method each request uses: fql.query for app friends,
		// photos.upload for the photo upload.
		assertTold("jniOnRequestFailed 6 " + friends + " 0 No network: request fql.query not sent");
		int photo = CCFacebook.requestUploadPhoto(new byte[] {1, 2, 3});
		assertTold("jniOnRequestFailed 14 " + photo + " 0 No network: request photos.upload not sent");

		// the user id lookup fails on the worker thread that post score starts
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		String score = "jniOnRequestFailed 7 " + CCFacebook.requestPostScore(100) + " ";
		// Joining each new thread for up to 5 s ensures the worker's user id lookup has finished
		// and failed.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(5000);
			}
		}
		// Even with the worker finished the report is not yet logged: it was posted to the main
		// thread and only appears once told() idles the main looper.
		assertFalse(ShadowLog.getLogsForTag("engine").stream().anyMatch(item -> item.msg.startsWith(score)));
		assertTrue(told(score));
	}

	@Test
	public void logout_withoutOpenSession_toldWithItsId_withOpenSession_toldThroughTheSession() throws Exception {
		prefs().edit().putString("access_token", "saved-token").putLong("access_expires", 4242L).commit();
		CCFacebook.registerAppId("1234", "secret");

		// Without an open session the logout succeeds with the id it returned, removes the token
		// and sets the expiry to 0; the default of -1 shows that 0 was actually stored.
		int id = CCFacebook.requestLogout();
		assertTold("jniOnRequestSuccess 1 " + id + " ");
		assertNull(prefs().getString("access_token", null));
		assertEquals(0L, prefs().getLong("access_expires", -1));

		Session open = openSession();
		Session.setActiveSession(open);
		assertTrue(CCFacebook.isSessionValid());
		// an already open session: the login is told at once and the token kept
		CCFacebook.mFacebook.setAccessToken("open-token");
		CCFacebook.requestAuthorize(false, null);
		assertTold("jniOnRequestSuccess 0 0 ");
		assertEquals("open-token", prefs().getString("access_token", null));

		ShadowLog.reset();
		// With an open session the id still grows by one, but success comes through the closing
		// session with id 0, not with the returned id.
		int next = CCFacebook.requestLogout();
		assertEquals(id + 1, next);
		// Idling up to one second lets the session's close callback run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(SessionState.CLOSED, open.getState());
		assertTold("jniOnRequestSuccess 1 0 ");
		assertFalse(told("jniOnRequestSuccess 1 " + next + " "));
		assertFalse(CCFacebook.isSessionValid());
		assertNull(prefs().getString("access_token", null));
	}

	@Test
	public void authorize_noPermissionsOpensForRead_permissionsOpenForPublish_closedSessionReplaced() throws Exception {
		CCFacebook.registerAppId("1234", "secret");

		// true with no permissions opens for read; the failed session stays active in a closed
		// state.
		CCFacebook.requestAuthorize(true, null);
		assertTold(LOGIN_FAILED + "read failed: no sign-in service");
		Session failed = Session.getActiveSession();
		assertTrue(failed.getState().isClosed());

		ShadowLog.reset();
		// Asking for permissions that include publish_actions opens for publish, and a new session
		// replaces the closed one.
		CCFacebook.requestAuthorize(false, "email, publish_actions");
		assertTold(LOGIN_FAILED + "publish failed: no sign-in service");
		assertFalse(failed == Session.getActiveSession());
	}
}
