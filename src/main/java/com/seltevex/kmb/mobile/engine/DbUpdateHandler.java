/*
 * Receives progress messages from DbUpdateThread on the thread that created it and moves the
 * updater's progress bar. On the final message it records the update date and time and notifies
 * the updater's listener.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class DbUpdateHandler extends Handler {
	final TimetableUpdater updater;

	DbUpdateHandler(TimetableUpdater caller) {
		updater = caller;
	}

	@Override
	public void handleMessage(Message msg) {
		int position = msg.arg1;
		// Turns an entry index into a percent of updater.entries, for example index 49 of 200
		// entries gives 24.5, shown as 24.
		double percentage = (position / (double) updater.entries.size()) * 100.0f;
		updater.progressDialog.setProgress((int) percentage);

		// -1 marks the end of the update
		if (position == -1) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

			// Stores today's date in yyyyMMdd form as DB_DATE and the current milliseconds as
			// UPDATETIME in the "KMB" preferences before calling the listener with the same date.
			SharedPreferences.Editor editor = updater.activity.getSharedPreferences("KMB", 0).edit();
			editor.putString("DB_DATE", sdf.format(cal.getTime()));
			editor.putLong("UPDATETIME", System.currentTimeMillis());
			editor.commit();
			updater.listener.onDbUpdated(sdf.format(cal.getTime()));
		}
	}
}
