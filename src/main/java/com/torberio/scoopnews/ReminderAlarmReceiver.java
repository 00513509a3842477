/*
 * Pairs a repeating AlarmManager broadcast with three preference values: the reminder switch, the
 * message counter and the opened-today flag. setDailyAlarm schedules or cancels the broadcast.
 * onReceive reads the flag, may start the reminder screen and move the counter on, and then clears
 * the flag. MainActivity.onResume also sets the flag, so returning to the app from the background
 * counts as opening it.
 */
package com.torberio.scoopnews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;

import java.util.Calendar;

/**
 * The daily local reminder. When the reminder is on and the app was not opened since the last
 * alarm, it shows ReminderDialogActivity with the message the counter points at (0..6, then 0
 * again) and moves the counter on. Every alarm starts a new day: the opened-today flag is cleared,
 * and opening the app (SplashScreenPageActivity) sets it again.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = ReminderAlarmReceiver.class.getName();

	/** ReminderDialogActivity has seven messages. */
	private static final int REMINDER_MESSAGE_COUNT = 7;

	/** The hour of the day the reminder comes. */
	private static final int REMINDER_HOUR = 19;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isAppOpenToday = SaveSharedPreference.getIsAppOpenToday(context);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "reminder alarm, app opened today: " + isAppOpenToday, null);
		if (SaveSharedPreference.getReminderLocalNotification(context) && !isAppOpenToday) {
			int counter = SaveSharedPreference.getReminderLocalNotificationCounter(context);
			Intent reminderIntent = new Intent(context, ReminderDialogActivity.class);
			// The screen receives the counter, 0..6, as the dialogReminderContent extra.
			reminderIntent.putExtra("dialogReminderContent", counter);
			// NEW_TASK is required to start an activity from a receiver's context, which is not an
			// activity.
			reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(reminderIntent);
			// Moved on only when a reminder was shown. For example, 6 becomes (6 + 1) % 7 = 0.
			SaveSharedPreference.setReminderLocalNotificationCounter(context, (counter + 1) % REMINDER_MESSAGE_COUNT);
		}
		// Cleared even when the reminder is off or was skipped, so every alarm period starts as
		// unopened.
		SaveSharedPreference.setIsAppOpenToday(context, false);
	}

	/**
	 * Sets the daily alarm at REMINDER_HOUR when the reminder is switched on, cancels it when off.
	 */
	public static void setDailyAlarm(Context context, boolean isEnable) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and the same explicit intent give the same PendingIntent on every call,
		// so scheduling replaces any earlier alarm and cancel finds it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, ReminderAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		if (isEnable) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// When REMINDER_HOUR today is now or already past, the first alarm moves to the next
			// day. For example, called at 20:15, it first rings at 19:00 the next day.
			if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// INTERVAL_DAY repeats the alarm every 24 hours from that first time.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}
}
