/*
 * Checks the game's Application activity hosted in Main. Its Cocos2dxGLSurfaceView resumes only
 * once Main is both resumed and window-focused, whichever of the two comes last. Pause and resume
 * are driven through the Instrumentation of Robolectric's ActivityThread on Main, and the view's
 * private mPaused field is read to observe its state. The back key must be reported as handled
 * without finishing either activity.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;

import com.drateno.GameStart;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start: the game activity's GL view gates and back key, driven through Main as the host drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameActivityResumeTest {

	/** Whether the stand-in GL view was last paused (its own state, set by its onPause/onResume). */
	private static boolean glPaused(Application game) throws Exception {
		// Read by reflection because the view exposes no getter for its paused state.
		Field paused = Cocos2dxGLSurfaceView.class.getDeclaredField("mPaused");
		paused.setAccessible(true);
		return paused.getBoolean(game.findViewById(R.id.gl_surfaceview));
	}

	@Test
	public void glView_resumesOnlyWhenResumedAndFocused_inEitherOrder() throws Exception {
		Activity main = GameStart.start();
		Application game = Application.getInstance();
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		View window = main.getWindow().getDecorView();
		assertFalse(glPaused(game));

		// Focus comes back after the resume.
		window.dispatchWindowFocusChanged(false);
		host.callActivityOnPause(main);
		assertTrue(glPaused(game));
		host.callActivityOnResume(main);
		assertTrue("resumed without focus", glPaused(game));
		window.dispatchWindowFocusChanged(true);
		assertFalse(glPaused(game));

		// Focus comes back before the resume.
		host.callActivityOnPause(main);
		// Focus lost and regained while paused must leave the view paused until the resume.
		window.dispatchWindowFocusChanged(false);
		window.dispatchWindowFocusChanged(true);
		assertTrue("focused while paused", glPaused(game));
		host.callActivityOnResume(main);
		assertFalse(glPaused(game));
	}

	@Test
	public void back_isReportedHandledAndLeavesTheGameRunning() throws Exception {
		Activity main = GameStart.start();
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The up event is sent too, so a handler acting on either edge has run before the
		// finishing checks.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertFalse(Application.getInstance().isFinishing());
	}
}
