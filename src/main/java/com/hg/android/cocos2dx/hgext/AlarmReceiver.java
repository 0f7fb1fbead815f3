/*
 * Schedules and shows one local notification. buildDelayedDeviceNotification sets a wake-up alarm
 * whose broadcast carries title, text and sound-name extras back to onReceive, which posts a
 * system notification that opens Main when tapped. Every path uses notification id 0 and
 * PendingIntent request code 0, so a new schedule replaces the pending one.
 * removeDeviceNotifications cancels both the shown notification and the pending alarm, and the
 * remove action also cancels notification 0.
 */
package com.hg.android.cocos2dx.hgext;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

/*
 * Use this class to handle notification intents.
 * Intents can be broadcasted via AlarmManager and handled here.
 */


public class AlarmReceiver extends BroadcastReceiver {
	public static final String EXTRA_TITLE = "com.hg.android.cocos2dx.hgext.NOTI_TITLE";
	public static final String EXTRA_TEXT = "com.hg.android.cocos2dx.hgext.NOTI_TEXT";
	public static final String EXTRA_SOUNDNAME = "com.hg.android.cocos2dx.hgext.NOTI_SOUNDNAME";
	public static final String ACTION_REMOVE_NOTIFICATION = "com.hg.android.cocos2dx.hgext.HIDE_SYSTEM_NOTIFICATION";
	public static final String ACTION_SHOW_NOTIFICATION = "com.hg.android.cocos2dx.hgext.SHOW_SYSTEM_NOTIFICATION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the two actions declared above are handled and any other action is ignored. A show
		// intent missing its title or text posts nothing.
		if (ACTION_REMOVE_NOTIFICATION.equals(intent.getAction())) {
			// Remove system notification 
			removeSystemNotification(context);
		} else if (ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) { 
			String text = intent.getStringExtra(EXTRA_TEXT);
			String title = intent.getStringExtra(EXTRA_TITLE);
			String sound = intent.getStringExtra(EXTRA_SOUNDNAME);
			if (text != null && title != null) {
				// build new system notification
				buildSystemNotification(context, title, text, sound);
			}
		}
	}
	
	/*
	 *  Remove local/system notification after 72 hrs automatically
	 */
	@SuppressWarnings("unused")
	private void scheduleSystemNotificationRemoval(Context context) { 
		Context applicationContext = context.getApplicationContext();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.HOUR, 72);

        AlarmManager am = (AlarmManager)applicationContext.getSystemService(Context.ALARM_SERVICE);
        Intent removeIntent = new Intent(applicationContext, AlarmReceiver.class);
        removeIntent.setAction(ACTION_REMOVE_NOTIFICATION);
		
        PendingIntent removeOperation = PendingIntent.getBroadcast(applicationContext, 0, removeIntent, 0);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), removeOperation);
	}
	
	private void removeSystemNotification(Context context) {
		Context applicationContext = context.getApplicationContext();
		NotificationManager notiMan = (NotificationManager)applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notiMan.cancel(0);
	}
	
	/*
	 * Fire a notification that is displayed in the system tray. 
	 */
	@SuppressLint("NewApi")
	private void buildSystemNotification(Context context, String title, String text, String soundName) {
		Context applicationContext = context.getApplicationContext();
		NotificationManager notiMan = (NotificationManager)applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = applicationContext.getApplicationInfo().icon;
		CharSequence notiText = text;
		long notiWhen = System.currentTimeMillis();
		Notification sysNot = new Notification(icon, notiText, notiWhen);
		// Auto-cancel removes the notification from the tray when the user taps it.
		sysNot.flags |= Notification.FLAG_AUTO_CANCEL;
		// A non-empty sound name becomes a raw resource URI in this package; for example, the name
		// ding points at res/raw/ding. defaults is then assigned lights only, so no default sound
		// is added. With no sound name, the default sound is added instead.
		if (soundName != null && !soundName.equals("")) {
			try {
				sysNot.sound = Uri.parse("android.resource://"+applicationContext.getPackageName()+"/raw/"+soundName);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			sysNot.defaults = Notification.DEFAULT_LIGHTS;
		} else {
			sysNot.defaults |= Notification.DEFAULT_SOUND;
		}
		Intent notIntent = new Intent(applicationContext, Main.class);
		PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, notIntent, 0);
		// Copies the constructed notification into a Builder to add the title, text and tap
		// intent. recoverBuilder exists from API level 24, and the NewApi suppression on this
		// method covers that call.
		sysNot = Notification.Builder.recoverBuilder(applicationContext, sysNot).setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
				
        // Id 0 matches the cancel(0) calls, so each new notification replaces the previous one.
        notiMan.notify(0, sysNot);
	}
	
	/*
	 * alarm manager wrappers
	 */
	public static int buildDelayedDeviceNotification(int seconds, String title, String text, String soundName) {
		// The time is wall-clock plus the given seconds, and RTC_WAKEUP wakes the device. Zero or
		// negative seconds give a time already passed, which AlarmManager delivers at once.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, seconds);
		
		Context context = Cocos2dxActivity.getInstance();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent notIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		notIntent.putExtra(EXTRA_TITLE, title);
		notIntent.putExtra(EXTRA_TEXT, text);
		notIntent.putExtra(EXTRA_SOUNDNAME, soundName);
		notIntent.setAction(ACTION_SHOW_NOTIFICATION);
		// FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent and replaces
		// its extras, and set() with an equal PendingIntent replaces any pending alarm. Only the
		// latest notification scheduled stays pending. The method always returns 0.
		PendingIntent deviceNotification = PendingIntent.getBroadcast(context.getApplicationContext(), 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), deviceNotification);
		return 0;
	}
	
	/**
	 * Rebuilds an intent with the same component and action as the scheduled one. Extras are
	 * ignored when PendingIntents are matched, so the alarm cancel finds the pending broadcast.
	 */
	public static void removeDeviceNotifications() {
		Context context = Cocos2dxActivity.getInstance();
		NotificationManager notiMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notiMan.cancel(0);

		Intent notIntent =  new Intent(context.getApplicationContext(), AlarmReceiver.class);
		notIntent.setAction(ACTION_SHOW_NOTIFICATION);
		PendingIntent deviceNotification = PendingIntent.getBroadcast(context.getApplicationContext(), 0,  notIntent, 0);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(deviceNotification);
	}
	
}
