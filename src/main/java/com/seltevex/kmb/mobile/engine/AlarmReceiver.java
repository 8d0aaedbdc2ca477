/*
 * Handles an alarm broadcast: it vibrates, plays a bundled sound, reschedules itself for the next
 * chosen weekday when the "repeat" extra is non-empty, and opens the home activity. Repeat entries
 * are weekday numbers compared against today's DAY_OF_WEEK minus one (Sunday 0 to Saturday 6), and
 * a repeating alarm also needs an int "requestCode". Both the rescheduled broadcast and the
 * activity get the whole bundle, so every later firing sees the same data.
 */
package com.seltevex.kmb.mobile.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.seltevex.kmb.mobile.MainHomeActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Vibrates for 3000 ms; the call returns at once, so the sound below starts while the
		// vibration runs.
		vibrator.vibrate(3000);
		
		MediaPlayer player;
		
		// Any exception from creating or starting the player is only logged, so a sound failure
		// still lets the reschedule and the activity launch run.
		try {
			player = MediaPlayer.create(context, Uri.parse("android.resource://com.seltevex.kmb.mobile/raw/received"));
			player.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		Bundle bundle = intent.getExtras();
		String[] repeat = intent.getExtras().getStringArray("repeat");
		// An empty array means a one-shot alarm: nothing is rescheduled and only the activity is
		// opened.
		if (repeat.length > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			int requestCode = bundle.getInt("requestCode");

			Log.v("KMB", "requestCode " + requestCode);
			Log.v("KMB",
					"dayOfWeek " + currentWeekDay + " "
							+ calendar.getTimeInMillis());

			// -1 marks that no entry lies later this week. The loop takes the first entry greater
			// than today, which is the next day only when entries are in ascending order. Example:
			// today is Wednesday (3) with {"1","5"}: 5 is picked and daysAhead is (5-3+7)%7 = 2,
			// Friday. With {"1","3"} no entry exceeds 3, so repeat[0] = 1 is used and daysAhead is
			// (1-3+7)%7 = 5, next Monday.
			int weekDay = -1;
			// find the first repeat day after today
			for (int i = 0; i < repeat.length; ++i) {
				int r = Integer.parseInt(repeat[i]);
				if (currentWeekDay < r) {
					weekDay = r;
					break;
				}
			}

			if (weekDay == -1) {
				// next week
				weekDay = Integer.parseInt(repeat[0]);
			}
			// Only the day changes; hour and minute stay at now, so the next alarm keeps this
			// alarm's time of day. A weekday that is today or earlier in the week falls next week.
			int daysAhead = (weekDay - currentWeekDay + 7) % 7;
			if (daysAhead == 0)
				daysAhead = 7;
			// Adding to DAY_OF_YEAR rolls into the next month or year when needed.
			calendar.add(Calendar.DAY_OF_YEAR, daysAhead);

			long triggerAt = calendar.getTimeInMillis();

			Log.v("KMB", "Next week day " + weekDay + " " + triggerAt);

			// trigger alarm again
			Intent i = new Intent(context, AlarmReceiver.class);
			i.putExtras(bundle);

			// The same requestCode and receiver component match the PendingIntent of earlier
			// firings, so set() replaces any alarm already set for it instead of adding a second
			// one; FLAG_UPDATE_CURRENT puts this bundle into it.
			PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
					i, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
		}

		Intent i = new Intent(context, MainHomeActivity.class);
		i.putExtras(bundle);
		// A receiver's context is not an Activity, so NEW_TASK is required for startActivity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
