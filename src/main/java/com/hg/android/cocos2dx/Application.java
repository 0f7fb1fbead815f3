/*
 * Runs the game as an Android activity hosting a cocos2d-x OpenGL view, and passes lifecycle
 * events to the analytics, Chartboost and Facebook helpers. The GL view resumes only once two
 * things have happened: onPause sets resumeWaitForResume, and onWindowFocusChanged sets
 * resumeWaitForFocus when focus is lost. resumeApplication calls mGLView.onResume only when both
 * flags are clear. onCreate stores the activity in a static field, which getInstance and
 * requestFocus read.
 */
package com.hg.android.cocos2dx;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.hg.android.cocos2dx.hgext.CCFacebook;
import com.hg.android.cocos2dx.hgext.ChartboostManager;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Application extends Cocos2dxActivity {

	private Cocos2dxGLSurfaceView mGLView;
	public boolean resumeWaitForFocus = false;
	public boolean resumeWaitForResume = false;

	private static Application instance;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each newly created activity overwrites this, so getInstance returns the most recent one.
		instance = this;

		// Media volume mapping
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.main);
		// Into the openGL rendering view
		this.mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.gl_surfaceview);
		this.mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));

		// force the focus-flag of the window as it could have missed it due to
		// the layout process
		this.mGLView.onWindowFocusChanged(true);

		// hide action bar if available
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}

	public static void setupResourcePath(Activity caller, String packageName) {
		setPackageName(caller, packageName);
	}

	public static Application getInstance() {
		return instance;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (ChartboostManager.isActivated()) {
			ChartboostManager.sharedInstance().onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (ChartboostManager.isActivated()) {
			ChartboostManager.sharedInstance().onStop();
		}
	}

    @Override
    public void onBackPressed() {
        // Chartboost handles back first; the default back handling runs only when Chartboost is
        // inactive or its onBackPressed returns false.
        if (!ChartboostManager.isActivated() || !ChartboostManager.sharedInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		// While this flag is set, a focus gain cannot resume the GL view, because
		// resumeApplication checks it.
		this.resumeWaitForResume = true;
		
		this.mGLView.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);

		if (CCFacebook.mFacebook != null) {
			CCFacebook.mFacebook.extendAccessTokenIfNeeded(this, null);
		}

		// If the window has not regained focus yet, resumeWaitForFocus keeps the view paused until
		// onWindowFocusChanged(true) arrives.
		this.resumeWaitForResume = false;
		this.resumeApplication();
		this.requestFocus(); // relaxes a not correctly assigned focus
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Example: a dialog takes focus, so the flag becomes true and the view stays paused; when
		// focus returns, the flag clears and the view resumes only if onResume has also run.
		this.resumeWaitForFocus = !hasFocus;
		this.resumeApplication();
	}

	private void resumeApplication() {
		if (!this.resumeWaitForResume && !this.resumeWaitForFocus) {
			this.mGLView.onResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns true without calling super; every other key returns false.
		boolean intercept = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intercept = true;
		}

		// core Chartboost functionality - calls callbacks
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ChartboostManager.isActivated()) {
				ChartboostManager.sharedInstance().onBackPressed();
			}

		}

		return intercept;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CCFacebook.mFacebook != null) {
			// Exceptions from the Facebook callback are logged as warnings and not rethrown.
			try {
				CCFacebook.mFacebook.authorizeCallback(requestCode, resultCode, data);
			} catch (Exception e) {
				Log.w("cc", "Facebook layer reported a problem.", e);
			}
		}
	}

	public void requestFocus() {
		// Uses the static instance rather than this, so it focuses the view of the most recently
		// created activity.
		getInstance().mGLView.requestFocus();
	}
}
