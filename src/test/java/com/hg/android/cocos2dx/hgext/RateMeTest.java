/*
 * Checks RateMe: the dialog's positive button opens the given link with ACTION_VIEW and tells the
 * game "jniOnRateMeClicked true", and the neutral button opens nothing and tells false.
 * startRateMe with an empty link opens the market details page for the app's package. setUp clears
 * the recorded started activities so each test sees only the intents it causes.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.drateno.GameStart;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RateMeTest {
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		GameStart.start();
		app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
	}

	private AlertDialog showRateMe(String url) throws Exception {
		// showRateMeDialog is not public, so reflection calls it with title, message, rate label,
		// later label and link.
		Method show = RateMe.class.getDeclaredMethod("showRateMeDialog", String.class, String.class, String.class, String.class, String.class);
		show.setAccessible(true);
		show.invoke(null, "Rate", "Like it?", "Rate now", "Later", url);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateMeDialog_rateOpensTheLink_laterOpensNothing() throws Exception {
		AlertDialog dialog = showRateMe("http://127.0.0.1/rate");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent open = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/rate", open.getDataString());

		// The neutral button carries the "Later" label and starts no activity.
		showRateMe("http://127.0.0.1/rate").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(app.getNextStartedActivity());
		assertEquals(List.of("jniOnRateMeClicked true", "jniOnRateMeClicked false"), AdManagerTest.engine("jniOnRateMeClicked"));
	}

	@Test
	public void startRateMe_withoutUrlOpensTheMarketPage() {
		// An empty link falls back to the market page built from the package name.
		RateMe.startRateMe("");
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), app.getNextStartedActivity().getDataString());
	}
}
