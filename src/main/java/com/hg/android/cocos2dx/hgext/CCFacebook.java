/*
 * Connects a native game layer to the Facebook SDK through static entry points that start a
 * request, return an integer request ID at once, and later report the result through the native
 * jniOnRequestSuccess or jniOnRequestFailed callbacks, tagged with the request type's ordinal and
 * that ID. The host activity must forward onCreate, onActivityResult, onSaveInstanceState and
 * onDestroy. onCreate builds the SessionTracker that registerAppId and nearly every request read,
 * so it has to run first. Most Graph and FQL requests are built on the UI thread. Calls that need
 * the application token or the user id first fetch them with a blocking call on a worker thread
 * when they are not cached. Login and logout outcomes come from DefaultSessionStatusCallback,
 * which reads sLoginType as set by the last authorize or logout call.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.internal.SessionTracker;
import com.hg.android.cocos2dx.Application;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared by every caller, so there is one session, one cached user id and
 * one request counter per process.
 */
public class CCFacebook {
	/*
	 * Class Constants
	 */
	private static final String SESSION_IS_ACTIVE_KEY = "com.hg.android.cocos2dx.hgext.CCFacebook.sessionIsActiveKey";

	/**
	 * Error code sent to native for exceptions and dialog errors. Session status and Graph request
	 * failures send 0 instead.
	 */
	private static final int FACEBOOK_ERROR_INTERNAL = -1;
	/**
	 * Error code sent to native only when the user cancels a dialog. The message is then empty.
	 */
	private static final int FACEBOOK_ERROR_CANCELED = -2;
	/*
	 * Class Members
	 */
	public static Facebook mFacebook = null;
	private static AsyncFacebookRunner mAsyncRunner = null;

	/**
	 * Graph id of the logged-in user, filled lazily by requestUserId and cleared by requestLogout.
	 * Null means not fetched yet or the lookup failed.
	 */
	private static String userId = null;
	/**
	 * Application token from requestApplicationAccessToken. Null means not fetched or failed, and
	 * that triggers a fresh fetch on a worker thread.
	 */
	private static String applicationAccessToken = null;
	/**
	 * Stays empty until registerAppId sets it. requestApplicationAccessToken sends it as the
	 * client secret.
	 */
	private static String mApplicationSecret = "";
	/**
	 * Pre-incremented before each use, so the first ID handed out is 1. ID 0 is used for results
	 * reported by the session status callback and for authorize.
	 */
	private static int requestCounter = 0;
	
	/**
	 * Created in onCreate. Until then it is null, and every request that dereferences it would
	 * throw.
	 */
	private static SessionTracker sSessionTracker = null;
	private static String sApplicationId = null;
	private static Activity sActivity = null;
	/**
	 * Tells DefaultSessionStatusCallback whether an open or closed state should count as success
	 * or failure. Each authorize or logout call overwrites it.
	 */
	private static FacebookRequestType sLoginType = FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE;

	/*
	 * Implementation
	 */
	public static boolean init() {
		// Drops the legacy objects. Dialog and token calls need registerAppId to run again before
		// they can be used. Always returns true.
		mFacebook = null;
		mAsyncRunner = null;
		
		return true;
	}

	/**
	 * Keeps the activity for later Session builders and installs the status callback through the
	 * tracker. It must run before registerAppId, which reads sSessionTracker without a null check.
	 */
	public static void onCreate(Activity context, Bundle savedInstanceState) {
		sActivity = context;
		
		Session.StatusCallback callback = new DefaultSessionStatusCallback();
		sSessionTracker = new SessionTracker(context, callback);

		// A null bundle means a fresh start, so nothing is restored and the tracker keeps its
		// default behaviour.
		if (savedInstanceState != null) {
			Session session = Session.restoreSession(context, null, callback, savedInstanceState);
			
			if (session != null) {
				// The saved flag picks the mode. A session that was active is made active again
				// only if no other session already is. Otherwise the tracker is pinned to this
				// specific session.
				boolean sessionActive = savedInstanceState.getBoolean(SESSION_IS_ACTIVE_KEY);
				if (sessionActive) {
					if (Session.getActiveSession() == null) 
						Session.setActiveSession(session);
				} else {
					sSessionTracker.setSession(session);
				}
			}
        }
	}
	
    /**
     * Passes the login activity's result to the tracked session so the open started in
     * requestAuthorize can finish. It does nothing before onCreate or when no session is tracked.
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    	if (sSessionTracker != null && sSessionTracker.getSession() != null) {
	        sSessionTracker.getSession().onActivityResult(context, requestCode, resultCode, data);
    	}
    }
	
	/**
	 * After this call sActivity stays null until the next onCreate, so sessions built in between
	 * get no activity.
	 */
	public static void onDestroy() {
		if (sSessionTracker != null)
			sSessionTracker.stopTracking();
		
		sActivity = null;
	}
	
	/**
	 * Writes the two entries that onCreate reads back: the serialized session and whether it was
	 * the active one. Nothing is saved when no session is tracked.
	 */
	public static void onSaveInstanceState(Bundle outState) {
		if (sSessionTracker != null && sSessionTracker.getSession() != null) {
        	Session currentSession = sSessionTracker.getSession();
        	
        	Session.saveSession(currentSession, outState);
	        outState.putBoolean(SESSION_IS_ACTIVE_KEY, sSessionTracker.isTrackingActiveSession());
		}
	}
	
	/**
	 * Creates the legacy Facebook object used for dialogs and the app token, then restores the
	 * token saved by a previous authorize. If the session has a cached token, it is opened without
	 * a login prompt.
	 */
	public static void registerAppId(String applicationId, String applicationSecret) {
		mFacebook = new Facebook(applicationId);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mApplicationSecret = applicationSecret;
		
		sApplicationId = applicationId;

		// These preference keys are written by FacebookDialogListener on authorize and cleared by
		// requestLogout. An expiry of 0 means none was stored, so the default is kept.
		SharedPreferences mPrefs = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			mFacebook.setAccessExpires(expires);
		}
		
		// Also makes sure a session is created if none was yet.
		Session session = sSessionTracker.getSession();
		// A newly built session is not made active here. It becomes active only in the branch
		// below, when a cached token was found.
		if (session == null) {
			session = new Session.Builder(sActivity).setApplicationId(sApplicationId).build();
		}
		
		// CREATED_TOKEN_LOADED means the SDK found a cached token. Opening for read with no
		// request reuses that token instead of showing the login UI.
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(null);
			Session.setActiveSession(session);
		}
	}

	/**
	 * True only when onCreate has run and the tracked session is currently open.
	 */
	public static boolean isSessionValid() {
		return sSessionTracker != null && sSessionTracker.getOpenSession() != null;
	}

	/**
	 * Starts a login unless a session is already open. The outcome reaches native through
	 * DefaultSessionStatusCallback with request ID 0. Permissions are a comma-separated string,
	 * and forceDialogAuth skips single sign-on.
	 */
	public static void requestAuthorize(final boolean forceDialogAuth, String permissions) {
		sLoginType = FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE;
		final FacebookDialogListener listener = new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE, 0);

		
		// Example: "email, user_likes" splits into ["email","user_likes"] after trimming. Null
		// becomes an empty array, which leads to a read-only open.
		final String[] permissionsCopy;
		if (permissions == null) {
			permissionsCopy = new String[0];
		} else {
			permissionsCopy = permissions.split(",");
			// Counts down from the last index to the first, trimming each entry in place.
			for (int i = permissionsCopy.length; --i >= 0;) {
				permissionsCopy[i] = permissionsCopy[i].trim();
			}
		}
		
		// When a session is already open, no UI work is needed. The else branch reports success
		// directly through the dialog listener, which also saves the legacy token to preferences.
		if (!isSessionValid()) {
			Application.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					Session currentSession = sSessionTracker.getSession();
					
					// A closed session cannot be reopened, so a new one is built and installed as
					// the active session before opening.
					if (currentSession == null || currentSession.getState().isClosed()) {
						currentSession = new Session.Builder(sActivity).setApplicationId(sApplicationId).build();
						Session.setActiveSession(currentSession);
					}
					
					if (!currentSession.isOpened()) {
						Session.OpenRequest openRequest = new Session.OpenRequest(sActivity);
		
						List<String> permissionList = Arrays.asList(permissionsCopy);
						openRequest.setPermissions(permissionList);
						if (forceDialogAuth) {
							openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
						} else {
							openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						}
						openRequest.setRequestCode(64206);
		
						try {
							// Any requested permission selects openForPublish. With none,
							// openForRead is used.
							if (permissionList.size() > 0) {
								currentSession.openForPublish(openRequest);
							} else {
								currentSession.openForRead(openRequest);
							}
						} catch (UnsupportedOperationException e) {
							// This failure is only logged, and no result is sent to native for
							// this attempt.
							Log.d("ccf", "Error in facebook subsystem.", e);
						}
					}
				};
			});
		}
		else {
			listener.onComplete(new Bundle());
			return;
		}
	}

	/**
	 * Logs out and returns a request ID. If an open session was closed, the status callback
	 * reports success with ID 0. Otherwise success is reported here with the returned ID.
	 */
	public static int requestLogout() {
		int requestID = ++requestCounter;
		sLoginType = FacebookRequestType.FACEBOOK_REQUEST_LOGOUT;

		boolean triggeredStateChange = false;
		if (sSessionTracker != null) {
			Session currentSession = sSessionTracker.getOpenSession();
			
			if (currentSession != null) {
				currentSession.closeAndClearTokenInformation();
				triggeredStateChange = true;
			}
		}
		
		// Clears both cached ids so later score and app-request calls fetch them again for the
		// next user.
		userId = null;
		applicationAccessToken = null;
		SharedPreferences mPrefs = Application.getInstance().getPreferences(
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		// Storing null and 0 makes registerAppId restore no token on the next start.
		prefEditor.putString("access_token", null);
		prefEditor.putLong("access_expires", 0);
		prefEditor.commit();
		
		if (!triggeredStateChange) {
			onRequestSuccess(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT
					.ordinal(), requestID, "");
		}

		return requestID;
	}

	/**
	 * Returns the ID at once. The request is built on the UI thread by requestMeThreaded, and the
	 * result arrives through DefaultRequestCallback.
	 */
	public static int requestMe(final String fields) {
		final int requestID = ++requestCounter;
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				requestMeThreaded(requestID, fields);
			};
		});

		return requestID;
	}
	
	/**
	 * Queries the "me" node. A null or empty field list falls back to the default set below.
	 * Returns the same ID it was given.
	 */
	static int requestMeThreaded(int requestID, String fields) {
		Bundle requestParams = new Bundle();
		if (fields != null && fields.length() != 0)
			requestParams.putString("fields", fields);
		else
			requestParams.putString("fields",
					"id, name, first_name, last_name, gender, locale, username, timezone, updated_time, birthday, picture");

		// Uses the tracked session even if it is not open. Any error then comes back through the
		// callback as a failure with code 0.
		Request req = new Request(sSessionTracker.getSession(), "me",
				requestParams, null, new DefaultRequestCallback(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_SELF,
						requestID));

		Request.executeBatchAsync(req);
		
		return requestID;
	}

	public static int requestFriends() {
		final int requestID = ++requestCounter;
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				requestFriendsThreaded(requestID);
			};
		});

		return requestID;
	}
	
	/**
	 * Runs an FQL query through the REST method fql.query, sent as a POST, for the user's friends
	 * with name and square picture.
	 */
	static void requestFriendsThreaded(int requestID){
		String query = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";

		Bundle params = new Bundle();
		params.putString("query", query);
		
		DefaultRequestCallback callback = new DefaultRequestCallback(
				FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_LIST,
				requestID);

		Request req = new Request(sSessionTracker.getSession(),
				null, params, HttpMethod.POST, callback);
		req.setRestMethod("fql.query");

		Request.executeBatchAsync(req);
	}

	/**
	 * Opens the apprequests dialog. On completion FacebookDialogListener turns the chosen
	 * recipients into a JSON array. A null message or friendId just leaves that parameter out.
	 */
	public static int requestFriendInvite(final String message, final String friendId) {
		final int requestID = ++requestCounter;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("access_token", sSessionTracker.getSession().getAccessToken());
				if (message != null)
					params.putString("message", message);
				if (friendId != null)
					params.putString("to", friendId);
				mFacebook.dialog(Application.getContext(), "apprequests", params, new FacebookDialogListener(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_INVITE, requestID));
		}
	});

		return requestID;
	}

	/**
	 * Same dialog as an invite, but tagged as a challenge. FacebookDialogListener's default branch
	 * then reports success with an empty string instead of the recipient list.
	 */
	public static int requestFriendChallenge(final String message,
			final String friendId) {
		final int requestID = ++requestCounter;
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("access_token", sSessionTracker.getSession().getAccessToken());
				if (message != null)
					params.putString("message", message);
				if (friendId != null)
					params.putString("to", friendId);
				mFacebook.dialog(Application.getContext(), "apprequests", params, new FacebookDialogListener(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_CHALLENGE, requestID));
			}
		});

		return requestID;
	}

	/**
	 * Same friend query as requestFriendsThreaded, limited to friends who have the app installed.
	 */
	public static int requestAppFriends() {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				String query = "SELECT uid, name, pic_square FROM user WHERE is_app_user AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
				params.putString("query", query);
				
		        DefaultRequestCallback callback = new DefaultRequestCallback(
		        		FacebookRequestType.FACEBOOK_REQUEST_TYPE_APP_FRIENDS, requestID);
		        
				Request req = new Request(sSessionTracker.getSession(),
						null, params, HttpMethod.POST, callback);
				req.setRestMethod("fql.query");

				Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}

	/**
	 * Reads the app requests sent to the current user for this app. The app id is pasted into the
	 * query, so registerAppId must have run.
	 */
	public static int requestGetAppRequests() {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString(
						"query",
						"SELECT recipient_uid, request_id, app_id, message, data FROM apprequest WHERE recipient_uid = me() AND app_id = "
								+ sApplicationId);

				DefaultRequestCallback callback = new DefaultRequestCallback(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_APPREQUEST, requestID);

				Request req = new Request(sSessionTracker.getSession(),
						null, params, HttpMethod.POST, callback);
				req.setRestMethod("fql.query");

				Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}

	/**
	 * Posts an app request to toUserId with paramKeys and paramData paired by index and encoded as
	 * a JSON "data" string. It needs the application token. When the token is missing, the work
	 * runs on a new thread because the fetch blocks. When it is cached, the work runs on the
	 * caller's thread and only the Graph post is handed to the UI thread.
	 */
	public static int requestPostAppRequest(final String toUserId,
			final String message, final String paramKeys[],
			final String paramData[]) {
		final int requestID = ++requestCounter;

		Runnable r = new Runnable() {
			public void run() {
				requestApplicationAccessToken();

				final FacebookRequestListener listener = new FacebookRequestListener(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_APPREQUEST,
						requestID);

				if (applicationAccessToken != null) {
					final Bundle requestParams = new Bundle();

					JSONObject obj = new JSONObject();
					try {
						// paramKeys must not be null, and paramData needs at least as many
						// entries. Example: keys ["level"] and data ["3"] give {"level":"3"}.
						for (int i = 0; i < paramKeys.length; i++) {
							obj.put(paramKeys[i], paramData[i]);
						}
						requestParams.putString("message", message);
						requestParams.putString("data", obj.toString());
						requestParams.putString("access_token",
								applicationAccessToken);

						Application.getInstance().runOnUiThread(new Runnable() {
							public void run() {
						        DefaultRequestCallback callback = new DefaultRequestCallback(
								FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_APPREQUEST, requestID);
		
								Request req = new Request(sSessionTracker.getSession(),
										toUserId + "/apprequests", requestParams, HttpMethod.POST, callback);
								Request.executeBatchAsync(req);
							}
					});
					} catch (JSONException e) {
						// A JSON error is reported as a MalformedURLException so it reaches native
						// as a failure with code -1 and the JSON message.
						listener.onMalformedURLException(
								new MalformedURLException(e.getMessage()), null);
					}

				} else {
					// Reached when the token fetch failed. Native receives code -1 with this
					// message.
					listener.onIOException(new IOException(
							"failed to post app request"), null);
				}

			}
		};

		if (applicationAccessToken == null) {
			Thread runner = new Thread(r);
			runner.start();
		} else {
			r.run();
		}

		return requestID;
	}

	/**
	 * Deletes an app request. An id without "_" gets the current user appended, so "12345" with
	 * user "678" becomes "12345_678". appRequestId must not be null.
	 */
	public static int requestDeleteAppRequest(final String appRequestId) {
		final int requestID = ++requestCounter;

		Runnable r = new Runnable() {
			public void run() {
				String request = appRequestId;

				// if the appRequestId does not identify a specific user it can
				// be the case that it only consists of the request id itself.
				// In that case, we need to add the current user specifier to the
				// delete request path
				if (!request.contains("_")) {
					// Blocks on a Graph call when userId is not cached. That is why the guard
					// below runs this Runnable on its own thread in that case.
					requestUserId();
					if (userId != null) {
						request += "_" + userId;
					} else {
						request = null;
					}
				}
				final FacebookRequestListener listener = new FacebookRequestListener(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST,
						requestID);

				if (request != null) {
					final String requestStr = request;

					Application.getInstance().runOnUiThread(new Runnable() {
						public void run() {
					        DefaultRequestCallback callback = new DefaultRequestCallback(
								FacebookRequestType.FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST, requestID);

							Request req = new Request(sSessionTracker.getSession(),
									requestStr, new Bundle(), HttpMethod.DELETE, callback);

							Request.executeBatchAsync(req);
						}
					});
				} else {
					listener.onIOException(new IOException(
							"failed to delete app request"), null);
				}
			}
		};

		// A worker thread is used only when the user id lookup may be needed. Otherwise the
		// Runnable runs on the caller's thread.
		if (userId == null && !appRequestId.contains("_")) {
			Thread runner = new Thread(r);
			runner.start();
		} else {
			r.run();
		}

		return requestID;
	}

	/**
	 * Uploads raw image bytes under "picture" through the REST method photos.upload.
	 */
	public static int requestUploadPhoto(final byte[] imageData) {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
		        params.putByteArray("picture", imageData);
		        DefaultRequestCallback callback = new DefaultRequestCallback(
		        		FacebookRequestType.FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO, requestID);
		
		        Request req = new Request(sSessionTracker.getSession(), 
		        		null, params, HttpMethod.POST, callback);
		        req.setRestMethod("photos.upload");

		        Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}

	/**
	 * Sends graphPath unchanged with no parameters and no explicit HTTP method. The whole response
	 * goes to native as a JsonStepper.
	 */
	public static int requestRawGraph(final String graphPath) {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
		        DefaultRequestCallback callback = new DefaultRequestCallback(
		        		FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_GRAPH, requestID);

		        Request req = new Request(sSessionTracker.getSession(), 
		        		graphPath, null, null, callback);

		        Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}
	
	/**
	 * Runs one caller-supplied FQL query as is.
	 */
	public static int requestRawFQL(final String fqlQuery) {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("query", fqlQuery);

		        DefaultRequestCallback callback = new DefaultRequestCallback(
		        		FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_FQL, requestID);

		        Request req = new Request(sSessionTracker.getSession(), 
		        		null, params, HttpMethod.POST, callback);
		        req.setRestMethod("fql.query");

		        Request.executeBatchAsync(req);
			}
		});
		
		return requestID;
	}
	
	/**
	 * Sends several FQL queries in one fql.multiquery call. They are named query1 to queryN in
	 * order, so ["A","B"] becomes {"query1":"A","query2":"B"}. On a JSON error, -1 is returned and
	 * nothing is sent, although the counter has already advanced.
	 */
	public static int requestRawFQLBatch(String[] fqlQueries) {
		final int requestID = ++requestCounter;
		
		final JSONObject jsonFQL = new JSONObject();
		
		try {
	        for (int i = 0; i < fqlQueries.length; i++) {
				jsonFQL.put("query"+(i+1), fqlQueries[i]);
	        }
		} catch (JSONException jsonEx) {
			return -1;
		}
		
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
		        params.putString("queries", jsonFQL.toString());
		        DefaultRequestCallback callback = new DefaultRequestCallback(
		        		FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_FQL_BATCH, requestID);
		
		        Request req = new Request(sSessionTracker.getSession(), 
		        		null, params, HttpMethod.POST, callback);
		        req.setRestMethod("fql.multiquery");

		        Request.executeBatchAsync(req);
			}
		});

		return requestID;
    }

	/**
	 * Posts the score as a decimal string to userId/scores. When either cached id is missing, the
	 * work moves to a new thread because requestUserId may block.
	 */
	public static int requestPostScore(final int score) {
		final int requestID = ++requestCounter;

		Runnable r = new Runnable() {
			public void run() {
				requestUserId();

				final FacebookRequestListener listener = new FacebookRequestListener(
						FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_SCORE,
						requestID);

				// The id is copied into a final local so the UI-thread Runnable uses the value
				// checked here, even if a logout clears userId first.
				final String scoreUserId = userId;
				if (scoreUserId != null) {
					Application.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							Bundle params = new Bundle();
							params.putString("score", Integer.toString(score));

					        DefaultRequestCallback callback = new DefaultRequestCallback(
							FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_SCORE, requestID);
	
					        Request req = new Request(sSessionTracker.getSession(), 
					        		scoreUserId + "/scores", params, HttpMethod.POST, callback);

					        Request.executeBatchAsync(req);
				}
			});

				} else {
					listener.onIOException(new IOException(
							"failed to post scores"), null);
				}
			}
		};

		if (applicationAccessToken == null || userId == null) {
			Thread runner = new Thread(r);
			runner.start();
		} else {
			r.run();
		}

		return requestID;
	}

	/**
	 * Reads the app's scores list with user and score fields. It uses sApplicationId, so
	 * registerAppId must come first.
	 */
	public static int requestGetScore() {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Bundle requestParams = new Bundle();
				requestParams.putString("fields", "user, score");
		        
				DefaultRequestCallback callback = new DefaultRequestCallback(
				FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_SCORE, requestID);
	
		        Request req = new Request(sSessionTracker.getSession(), 
		        		sApplicationId + "/scores", requestParams, null, callback);

		        Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}

	/**
	 * Posts an Open Graph action to "me/" + namespace + ":" + action, so "game" and "win" give
	 * "me/game:win". The arrays pair by index as in requestPostAppRequest.
	 */
	public static int requestPostAction(final String applicationNamespace,
			final String actionName, final String paramKeys[],
			final String paramData[]) {
		final int requestID = ++requestCounter;

		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				final Bundle requestParams = new Bundle();
				for (int i = 0; i < paramKeys.length; i++) {
					requestParams.putString(paramKeys[i],
							paramData[i]);
				}
				DefaultRequestCallback callback = new DefaultRequestCallback(
				FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_ACTION, requestID);

		        Request req = new Request(sSessionTracker.getSession(), 
		        		"me/" + applicationNamespace + ":" + actionName, 
		        		requestParams, HttpMethod.POST, callback);

		        Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}

	/**
	 * A null or empty userID reads the current user's actions through "me". Any other value is
	 * used as the path owner unchanged.
	 */
	public static int requestGetAction(final String applicationNamespace,
			final String actionName, String userID) {
		final int requestID = ++requestCounter;

		final String uid;
		if (userID == null || userID.length() == 0) {
			uid = "me";
		} else {
			uid = userID;
		}
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
		        DefaultRequestCallback callback = new DefaultRequestCallback(
				FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_ACTION, requestID);

				Request req = new Request(sSessionTracker.getSession(), 
						uid + "/" + applicationNamespace + ":" + actionName, 
						new Bundle(), HttpMethod.GET, callback);

		        Request.executeBatchAsync(req);
			}
		});

		return requestID;
	}
	/**
	 * Adapts the legacy request-listener interface to the native callbacks. Every error method
	 * reports code -1 with the exception message.
	 */
	private static class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
		private FacebookRequestType requestType_;
		private int requestIdentifier_;

		public FacebookRequestListener(FacebookRequestType requestType,
				int requestIdentifier) {
			requestType_ = requestType;
			requestIdentifier_ = requestIdentifier;
		}

		public void onComplete(String response, Object state) {
			onRequestSuccess(requestType_.ordinal(), requestIdentifier_,
					response);
		}

		public void onIOException(IOException e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		public void onFacebookError(FacebookError e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}
	}

	/**
	 * Adapts dialog results, and the already-logged-in shortcut of requestAuthorize, to the native
	 * callbacks with this listener's type and ID.
	 */
	private static class FacebookDialogListener implements Facebook.DialogListener {
		private FacebookRequestType requestType_;
		private int requestIdentifier_;

		public FacebookDialogListener(FacebookRequestType requestType,
				int requestIdentifier) {
			requestType_ = requestType;
			requestIdentifier_ = requestIdentifier;
		}

		/**
		 * For authorize, saves the legacy token and expiry for registerAppId to restore. For an
		 * invite, builds a JSON array from to[0], to[1] and so on until a key is missing. Every
		 * other type reports an empty string.
		 */
		public void onComplete(Bundle values) {
			String jsonResponse = "";

			switch (requestType_) {
			case FACEBOOK_REQUEST_AUTHORIZE: {
				SharedPreferences mPrefs = Application.getInstance()
						.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("access_token", mFacebook.getAccessToken());
				editor.putLong("access_expires", mFacebook.getAccessExpires());
				editor.commit();
				break;
			}

			case FACEBOOK_REQUEST_TYPE_FRIEND_INVITE:
				
			{
				// create JSON string from keys
				jsonResponse = "[";
				int receiverIndex = 0;
				
				// Example: to[0]=111 and to[1]=222 give [{"uid":111},{"uid":222}]. The values are
				// inserted without quotes. With no recipients the result is "[]".
				String key = "to[" + receiverIndex + "]";
				String value = values.getString(key);
				while (value != null) {
					// A comma goes before every entry except the first.
					if (receiverIndex > 0) jsonResponse += ",";
					jsonResponse += ("{\"uid\":"+value+"}");
					receiverIndex++;
					key = "to[" + receiverIndex + "]";
					value = values.getString(key);
				}
				jsonResponse += "]";
				break;
			}
				
			default:
				break;
			}

			onRequestSuccess(requestType_.ordinal(), requestIdentifier_,
					jsonResponse);
		}

		public void onFacebookError(FacebookError error) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_INTERNAL, "FacebookError: "
							+ error.getErrorCode() + " Message: "
							+ error.getMessage());
		}

		public void onError(DialogError e) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		/**
		 * Cancellation is the only case that uses the canceled code, so native can tell it apart
		 * from real errors.
		 */
		public void onCancel() {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_,
					FACEBOOK_ERROR_CANCELED, "");
			
		}
	}

	/**
	 * Fetches the application token with a blocking legacy POST to oauth/access_token using the
	 * app id and secret, then strips the "access_token=" prefix. Any exception leaves the token
	 * null. It does nothing if a token is already cached.
	 */
	private static void requestApplicationAccessToken() {
		if (applicationAccessToken == null) {
			Bundle requestParams = new Bundle();
			requestParams.putString("client_id", sApplicationId);
			requestParams.putString("client_secret", mApplicationSecret);
			requestParams.putString("grant_type", "client_credentials");
			try {
				applicationAccessToken = mFacebook.request(
					"oauth/access_token", requestParams, "POST");
				applicationAccessToken = applicationAccessToken.replace(
					"access_token=", "");
			} catch (Exception e) {
				applicationAccessToken = null;
			}
		}
	}

	/**
	 * Looks up the current user's id with a synchronous Graph call, so it must not run on the UI
	 * thread when the id is missing. Any exception, including a response without a graph object,
	 * leaves userId null.
	 */
	private static void requestUserId() {
		if (userId == null) {
			Bundle requestParams = new Bundle();
			requestParams.putString("fields", "id");
			try {
				Request req = new Request(sSessionTracker.getSession(), "me",
						requestParams, null, null);
				Response response = req.executeAndWait();
				userId = response.getGraphObject().getProperty("id")
						.toString();
			} catch (Exception e) {
				userId = null;
			}
		}
	}

	/**
	 * Posts the string result to the UI thread before calling native, so results produced on
	 * worker threads also arrive there.
	 */
	public static void onRequestSuccess(final int requestType,
			final int requestIdentifier, final String response) {
		Application.getInstance().runOnUiThread(new Runnable()
        {
			public void run() {
			jniOnRequestSuccess(requestType, requestIdentifier, response);
		}});

	}

	/**
	 * Used by DefaultRequestCallback. It wraps the Response in a JsonStepper and calls native
	 * directly on the current thread, without posting.
	 */
	public static void onRequestSuccess(int requestType,
			int requestIdentifier, Response response) {
		JsonStepper jsonResponse = new JsonStepper(response);
		jniOnRequestSuccess(requestType, requestIdentifier, jsonResponse);
	}

	public static void onRequestFailed(final int requestType,
			final int requestIdentifier, final int errorCode,
			final String errorMessage) {
		// Posted to the UI thread like the String success, because background threads report
		// failures too.
		Application.getInstance().runOnUiThread(new Runnable()
        {
			public void run() {
			jniOnRequestFailed(requestType, requestIdentifier, errorCode,
				errorMessage);
		}});
	}
	
	/**
	 * Native receives the ordinal of FacebookRequestType as requestType, so the enum order must
	 * match the native side.
	 */
	public static native void jniOnRequestSuccess(int requestType,
			int requestIdentifier, String response);

	public static native void jniOnRequestSuccess(int requestType,
			int requestIdentifier, JsonStepper response);

	public static native void jniOnRequestFailed(int requestType,
			int requestIdentifier, int errorCode, String errorMessage);

	/**
	 * Maps session states to login results using sLoginType. Closed after authorize means failure,
	 * and opened means success. After logout the mapping is reversed. Every report uses request ID
	 * 0 and error code 0, and intermediate states such as opening report nothing.
	 */
	private static class DefaultSessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isClosed()) {
	        	if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE) {
					String message = "";
					if (exception != null) {
						message = exception.getLocalizedMessage();
					}
					onRequestFailed(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE.ordinal(), 0, 0, message);
	        	}
	        	else if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_LOGOUT) {
	        		onRequestSuccess(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT.ordinal(), 0, "");
	        	}
	        } else if (state.isOpened()) {
	        	if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE) {
	        		onRequestSuccess(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE.ordinal(), 0, "");
	        	}
	        	else if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_LOGOUT){
					String message = "";
					if (exception != null) {
						message = exception.getLocalizedMessage();
					}
					onRequestFailed(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT.ordinal(), 0, 0, message);
	        	}
	        }
		}
	}

	/**
	 * Carries the type and ID chosen when the request was built. A response without an error goes
	 * to native as a JsonStepper. Otherwise native gets code 0 and the SDK's error message.
	 */
	private static class DefaultRequestCallback implements Request.Callback {

		private FacebookRequestType mRequestType;
		private int mRequestId;

		DefaultRequestCallback(FacebookRequestType type, int requestId) {
			mRequestType = type;
			mRequestId = requestId;
		}

		public void onCompleted(Response response) {
			if (response.getError() == null) {
				CCFacebook.onRequestSuccess(mRequestType.ordinal(), mRequestId, response);
			} else {
				String message = "";
				if (response.getError() != null) {
					message = response.getError().getErrorMessage();
				}
				CCFacebook.onRequestFailed(mRequestType.ordinal(), mRequestId, 0, message);
			}
		}
	}
	
	/**
	 * Ordinals are the request-type numbers sent to native: AUTHORIZE is 0, LOGOUT is 1, SELF is
	 * 2, and so on. Inserting or reordering entries changes every later number.
	 */
	public enum FacebookRequestType {
		FACEBOOK_REQUEST_AUTHORIZE, 
		FACEBOOK_REQUEST_LOGOUT, 
		FACEBOOK_REQUEST_TYPE_SELF, 
		FACEBOOK_REQUEST_TYPE_FRIEND_LIST, 
		FACEBOOK_REQUEST_TYPE_FRIEND_INVITE, 
		FACEBOOK_REQUEST_TYPE_FRIEND_CHALLENGE, 
		FACEBOOK_REQUEST_TYPE_APP_FRIENDS, 
		FACEBOOK_REQUEST_TYPE_POST_SCORE, 
		FACEBOOK_REQUEST_TYPE_GET_SCORE, 
		FACEBOOK_REQUEST_TYPE_POST_ACTION, 
		FACEBOOK_REQUEST_TYPE_GET_ACTION, 
		FACEBOOK_REQUEST_TYPE_POST_APPREQUEST, 
		FACEBOOK_REQUEST_TYPE_GET_APPREQUEST, 
		FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST, 
		FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO, 
		FACEBOOK_REQUEST_TYPE_RAW_GRAPH, 
		FACEBOOK_REQUEST_TYPE_RAW_FQL, 
		FACEBOOK_REQUEST_TYPE_RAW_FQL_BATCH
	}
}
