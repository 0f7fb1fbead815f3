/*
 * Exercises the exit path Yodo1Local.exitCMCC on a started game, whose confirm dialog and outcome
 * depend on the basic adapter that Drateno4GameBasic picks. Confirming kills the process, which
 * ShadowProcess records; cancelling leaves both activities running. payChannelId swaps the pay
 * channel id cached in the factory's config singleton, so the CMCC adapter can be chosen. Tests
 * that change it restore it in finally and destroy Drateno4GameBasic, so no cached adapter or
 * channel carries into later tests.
 */
package com.drateno.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Process;

import com.drateno.GameStart;
import com.drateno.Yodo1Local;
import com.drateno.sdk.game.basic.YgBasicAdapterCMCC;
import com.hg.android.cocos2dx.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** Exit: Yodo1Local.exitCMCC on the started game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ExitGameTest {

	/** Shows the exit confirm through the game's entry and answers it with the given button. */
	private static AlertDialog exitAndAnswer(int button) {
		Yodo1Local.exitCMCC();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The click's posted work, such as killing the process, runs in the idle that follows,
		// before callers check anything.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void exitCMCC_showsTheBasicConfigsConfirm_confirmEndsTheProcess() throws Exception {
		GameStart.start();
		AlertDialog dialog = exitAndAnswer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitCMCC_cancelLeavesTheGameRunning() throws Exception {
		Activity main = GameStart.start();
		AlertDialog dialog = exitAndAnswer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(main.isFinishing());
		assertFalse(Application.getInstance().isFinishing());
	}

	/**
	 * The channel comes from the common config, read once into the factory's cached config; the one
	 * aapt apk holds only the shipped config (no pay channel named), so the test names cmcc in that
	 * cache and puts it back afterwards.
	 */
	public static int payChannelId(int id) throws Exception {
		// The nested config class is reached by its binary name, with "$", and through reflection
		// because its members are not accessible from here.
		Class<?> info = Class.forName("com.drateno.sdk.game.channel.YgChannelAdapterFactory$ChannelConfigInfo");
		Method getInstance = info.getDeclaredMethod("getInstance");
		getInstance.setAccessible(true);
		Field payChannelId = info.getDeclaredField("mPayChannelId");
		payChannelId.setAccessible(true);
		Object config = getInstance.invoke(null);
		// The previous id is returned so the caller can put it back; the config is a shared
		// singleton, and a changed id would leak into other tests.
		int old = payChannelId.getInt(config);
		payChannelId.setInt(config, id);
		return old;
	}

	@Test
	public void onCmccChannel_adapterInitialisesOnceOnFirstResume_exitGoesThroughGameInterface() throws Exception {
		Activity main = GameStart.start();
		int shipped = payChannelId(1);
		try {
			// Destroying the instance makes getCurBasicAdapter build a new adapter for channel 1
			// instead of returning the cached one.
			Drateno4GameBasic.getInstance().destroy();
			assertTrue(Drateno4GameBasic.getInstance().getCurBasicAdapter(main) instanceof YgBasicAdapterCMCC);
			assertEquals("not before a resume", 0, ShadowLog.getLogsForTag("GameInterface").size());
			Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
			// Two pause and resume rounds still leave exactly one GameInterface log, so
			// initialisation happens on the first resume only.
			for (int i = 0; i < 2; i++) {
				host.callActivityOnPause(main);
				host.callActivityOnResume(main);
				assertEquals(1, ShadowLog.getLogsForTag("GameInterface").size());
			}

			AlertDialog dialog = exitAndAnswer(AlertDialog.BUTTON_POSITIVE);
			// The CMCC path shows its own English message instead of the basic config's dialog.
			assertEquals("Exit the game?", shadowOf(dialog).getMessage().toString());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			payChannelId(shipped);
			Drateno4GameBasic.getInstance().destroy();
		}
	}

	@Test
	public void onCmccChannelWithoutSmsPay_exitShowsTheBasicConfigsConfirm() throws Exception {
		Activity main = GameStart.start();
		int shipped = payChannelId(1);
		Field smsPay = Yg1FeatureChecker.class.getDeclaredField("isSupportSmsPay");
		smsPay.setAccessible(true);
		// With SMS pay turned off on the feature checker singleton, the CMCC channel falls back to
		// the basic config's confirm, checked by its title.
		smsPay.setBoolean(Yg1FeatureChecker.getInstance(main), false);
		try {
			Drateno4GameBasic.getInstance().destroy();
			AlertDialog dialog = exitAndAnswer(AlertDialog.BUTTON_NEGATIVE);
			assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			// Set back to true, the value the other tests run with.
			smsPay.setBoolean(Yg1FeatureChecker.getInstance(main), true);
			payChannelId(shipped);
			Drateno4GameBasic.getInstance().destroy();
		}
	}
}
