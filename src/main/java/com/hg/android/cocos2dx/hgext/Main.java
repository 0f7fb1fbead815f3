/*
 * Hosts the game as a child activity inside an ActivityGroup and uses the child's window as its
 * own content view. onCreate loads the native libraries and works out the game orientation from
 * resources. It then starts either a configured listener or the configured or default game
 * activity, and last sets up yodo1local and the optional Facebook hooks. switchActivity replaces
 * the running child; while a child is still starting, it only stores the intent in pendingIntent,
 * which is replayed once startup ends. Pause and resume are forwarded to the imported SDK
 * singleton, and destroying the activity ends the process.
 */
package com.hg.android.cocos2dx.hgext;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;
import com.hg.android.cocos2dx.moregames.MoreGamesActivityListener;
import com.drateno.Yodo1Local;
import com.drateno.sdk.game.Drateno4GameBasic;

/**
 * Main Android activity that handles the game and the webview.
 */
public class Main extends ActivityGroup { 
    
	public static int gameOrientation;
	public static Main getInstance() {
		return instance;
	}

	/**
	 * Assigned early in onCreate; the static switchActivity methods dereference it, so they must
	 * not run before onCreate has begun.
	 */
	private static Main instance;
	
	public Yodo1Local yodo1local;
	
	/**
	 * True while a child is being started, so that switchActivity defers instead of starting a
	 * second child from inside that start.
	 */
	private boolean isActivityStarting;
	/**
	 * Set by every switchActivity call; onCreate reads it after starting the first child so that a
	 * switch requested during that start keeps its own content view.
	 */
	private boolean switchedStartingActivity;
	

	/**
	 * Holds at most one deferred switch; a newer request overwrites the older one.
	 */
	private Intent pendingIntent;
	
	public static final Class<? extends Activity> gameActivityClass = Application.class;

    private View contentView;

	/** Counter for unique ids of the local activities. */
	private static int activityID = 0;
	private String mLastPageName=null;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    	// requestWindowFeature must come before setContentView, which registerContentView
	    	// calls later.
	    	requestWindowFeature (Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	
		
    	instance = this;

		// load the native libraries
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ImmEmulatorJ");
		// Box2D is optional: a failure to load it is only logged, while a failure to load the
		// other libraries propagates out of onCreate.
		try {
			System.loadLibrary("box2d");
		} catch (Throwable t) {
			Log.w("cc", "Box2D library not available", t);
		}
		System.loadLibrary("main");

		// look for game orientation.
		gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				
		String gameOrientationStr = getString(R.string.moregames_webview_game_orientation);
		if ("portrait".equals(gameOrientationStr)) {
			gameOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(gameOrientationStr)) {
			gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			Log.w("MoreGames", "Unknown orientation: " + gameOrientationStr);
			gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		
		// From Gingerbread on, the sensor variants are used, so a "landscape" resource becomes
		// SENSOR_LANDSCAPE and the device may turn to either landscape side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// use the sensor based variants of the orientation where available
			if (gameOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				gameOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
			
			if (gameOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				gameOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		isActivityStarting = true;
		switchedStartingActivity = false;
		
		// set up resources and start application.
        String packageName = this.getApplication().getPackageName();				
		Application.setupResourcePath(this, packageName);
		

		MoreGamesActivityListener mgListener = null;
		String listenerClass = getResources().getString(R.string.moregames_webview_activity_listener);
		// The value "none" disables the listener; any class-loading or instantiation error is
		// swallowed and leaves mgListener null, which falls through to starting an activity.
		if (!"none".equals(listenerClass)) {
			try {
				Class<MoreGamesActivityListener> clazz = (Class<MoreGamesActivityListener>)Class.forName(listenerClass);
				mgListener = clazz.newInstance();
			} catch (Exception e) {
			}
		}
		if (mgListener != null) {
			// With a listener, onCreate starts no child activity and registers no content view.
			mgListener.onWebviewButton(null);
		} else {
			Class<? extends Activity> activityClass = null;
			String activityClassName = getResources().getString(R.string.moregames_webview_game_activity_class);
			if (!"none".equals(activityClassName)) {
				try {
					activityClass = (Class<Activity>)Class.forName(activityClassName);
				} catch (Exception e) {}
			}
			if (activityClass == null) {
				activityClass = gameActivityClass;
			}

			// Each local activity gets a new id from the static counter, for example "0" for the
			// first child and "1" for the next.
			Window window = getLocalActivityManager().startActivity(String.valueOf(activityID++), new Intent(this, activityClass));
			
			// do this only if the activity still is in the starting stage.
			if (!switchedStartingActivity) {
				registerContentView(window.getDecorView());
			}
		}

		// set up others
		yodo1local = new Yodo1Local(this);
		
		if (Configuration.hasFacebook()) {
			CCFacebook.onCreate(this, savedInstanceState);
		}
		
		// Cleared before the pending intent is replayed, so that switchActivity really starts it
		// instead of deferring it again.
		isActivityStarting = false;

		if (pendingIntent != null) {
			
			// reset the orientation lock before continuing the
			// next activity.
			setRequestedOrientation(gameOrientation);
			
			switchActivity(pendingIntent);
			pendingIntent = null;
		}
		// readData runs only after any pending switch has been carried out.
		yodo1local.readData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public String getLastPageName() {
		return mLastPageName;
	}

	/**
	 * After destroying the activity, we really want
	 * the application to be dead. If the user comes
	 * back, it will raise a brand new application instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Configuration.hasFacebook()) {
			CCFacebook.onDestroy();
		}
		System.exit(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Drateno4GameBasic.getInstance().onResume(this);
	}
	@Override
	protected void onPause() {	
		super.onPause();
		Drateno4GameBasic.getInstance().onPause(this);
	}

	/**
	 * Switches the current activity to the given activity class.
	 * @param nextActivity The next activity, for example: "Splash.class"
	 */
	public static void switchActivity(Class<? extends Activity> nextActivity) {
		switchActivity(new Intent(instance, nextActivity));
	}
	
	@SuppressWarnings("deprecation")
	public static void switchActivity(Intent i) {
		
		// Set first, so that an onCreate still inside its first startActivity does not afterwards
		// register the earlier child's view.
		instance.switchedStartingActivity = true;
		
		// isActivityStarting is true during onCreate and during this method's own startActivity,
		// so a child that asks to switch from its onCreate ends up here.
		if (instance.isActivityStarting) {
			
			// already starting? well, then wait.
			// Only override old pending intents.
			if (instance.pendingIntent != null) {
				Log.w("cc", "Overriding Pending Intent: " + instance.pendingIntent);
			}
			
			instance.pendingIntent = i;
			
		} else {

			LocalActivityManager manager = instance.getLocalActivityManager();

			String runningActivity = manager.getCurrentId();
			// The running child is destroyed before the next one starts, so at most one child
			// exists at a time.
			manager.destroyActivity(runningActivity, true);
			
			instance.isActivityStarting = true;
			
			// next id
			Window window = manager.startActivity(String.valueOf(activityID++), i);
			
			instance.isActivityStarting = false;

			// a switch asked for while this one was starting comes next
			if (instance.pendingIntent != null && instance.pendingIntent != i) {
				Intent next = instance.pendingIntent;
				instance.pendingIntent = null;
				switchActivity(next);
				return;
			}

			// give the new activity window focus
			instance.getCurrentActivity().onWindowFocusChanged(true); 

			instance.registerContentView(window.getDecorView().getRootView());

			// Screen-on is reapplied to the new view: it is kept on unless the configuration
			// overrides sleep mode.
			instance.setWakeLock();
		}
	}

	private void setWakeLock() {
		// Does nothing before a content view has been registered.
		if (contentView != null) {
			if (Configuration.getOverrideSleepMode()) {
				contentView.setKeepScreenOn(false);
			} else {
				contentView.setKeepScreenOn(true);
			}
		}
	}

	/**
	 * Actually set the content view. This should only be done once.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void registerContentView(View v) {
		contentView = v;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// LOW_PROFILE dims the system bars on Honeycomb and later.
			instance.contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		
		// setContentView replaces the whole view of this activity with the child's window.
		setContentView(v);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar bar = getActionBar();
			if (bar != null) {
				bar.hide();
			}
		}
		
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Configuration.hasFacebook()) {
			CCFacebook.onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Configuration.hasFacebook()) {
			CCFacebook.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
}
