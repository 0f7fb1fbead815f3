/*
 * Checks that AlarmReceiver turns a delayed device notification into one pending wake-up alarm,
 * that firing that alarm posts a notification with the given title, text and raw sound, and that
 * removing notifications cancels both the alarm and the posted notification. Each test first
 * starts the game with GameStart.start() and takes the shadow alarm and notification managers so
 * it can inspect what was scheduled and posted. The second test sends the show broadcast directly
 * to check that missing extras post nothing and that a missing sound falls back to the default.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drateno.GameStart;
import com.hg.android.cocos2dx.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AlarmReceiverTest {
	private Context context;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		GameStart.start();
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf(Application.getInstance().getSystemService(AlarmManager.class));
		notifications = shadowOf(context.getSystemService(NotificationManager.class));
	}

	@Test
	public void scheduledNotification_showsWithTitleTextAndSound_removeCancelsBoth() {
		// A return of 0 is the result asserted for each successful scheduling call.
		assertEquals(0, AlarmReceiver.buildDelayedDeviceNotification(1800, "Harbour", "A ship has arrived", ""));
		long before = System.currentTimeMillis();
		assertEquals(0, AlarmReceiver.buildDelayedDeviceNotification(60, "Game", "Your harvest is ready", "bell"));
		// Two calls leave a single alarm, so scheduling replaces the pending one instead of adding
		// another.
		assertEquals("the second replaces the pending first", 1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The delay is in seconds and becomes 60 × 1000 = 60000 ms, so a call made at time T must
		// trigger between T + 60000 and the clock after the call plus 60000.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		// Firing delivers the alarm's intent, and idling the main looper lets the receiver post
		// notification id 0 before it is read.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Notification shown = notifications.getNotification(0);
		assertEquals("Game", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your harvest is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The sound name "bell" becomes an android.resource URI under the package's raw folder.
		assertEquals("android.resource://" + context.getPackageName() + "/raw/bell", String.valueOf(shown.sound));
		assertNotNull(shown.contentIntent);

		// A null sound is accepted; scheduling again leaves both a pending alarm and the shown
		// notification for the removal to cancel.
		AlarmReceiver.buildDelayedDeviceNotification(60, "Game", "Again", null);
		AlarmReceiver.removeDeviceNotifications();
		assertNull(notifications.getNotification(0));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void broadcastWithoutTitleOrText_showsNothing_withoutSoundUsesTheDefault() {
		Intent show = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_SHOW_NOTIFICATION);
		// Each of these two broadcasts lacks either the title or the text, and neither posts
		// anything.
		context.sendBroadcast(new Intent(show).putExtra(AlarmReceiver.EXTRA_TEXT, "text only"));
		context.sendBroadcast(new Intent(show).putExtra(AlarmReceiver.EXTRA_TITLE, "title only"));
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());

		context.sendBroadcast(new Intent(show).putExtra(AlarmReceiver.EXTRA_TITLE, "T").putExtra(AlarmReceiver.EXTRA_TEXT, "X"));
		ShadowLooper.idleMainLooper();
		Notification shown = notifications.getNotification(0);
		// Without a sound extra no URI is set and the DEFAULT_SOUND bit is on; the mask tests only
		// that bit, so other defaults may be set as well.
		assertNull(shown.sound);
		assertEquals(Notification.DEFAULT_SOUND, shown.defaults & Notification.DEFAULT_SOUND);
	}
}
