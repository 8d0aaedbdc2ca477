/*
 * Dialog button that cancels its dialog and looks up the row whose position is stored as the tag
 * of the activity's pressedBell. It writes that row's route number, bound and stop sequence into
 * the "KMB" shared preferences and then opens ReminderActivity with a "fromList" flag in its
 * extras.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.seltevex.kmb.mobile.ReminderActivity;

import java.util.HashMap;

class ReplaceReminderClickListener implements DialogInterface.OnClickListener {

	final InterchangeAlertClickListener alertListener;
	
	ReplaceReminderClickListener(InterchangeAlertClickListener alertListener) {
		this.alertListener = alertListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		// the tag holds the position of the selected row
		int position = (Integer) alertListener.adapter.activity.pressedBell
				.getTag();
		// getItemAt belongs to the alert listener's adapter, so the tagged position must index
		// that adapter's rows.
		HashMap stationResult = alertListener.adapter.getItemAt(position);

		Intent intent = new Intent();
		intent.setClass(alertListener.adapter.activity, ReminderActivity.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("fromList", true);

		intent.putExtras(bundle);

		SharedPreferences preferences = alertListener.adapter.activity
				.getSharedPreferences("KMB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("REMINDER_BUSNO",
				(String) stationResult.get("routeno"));
		editor.putString("REMINDER_BUSBOUND",
				(String) stationResult.get("bound"));
		// seq becomes a String through concatenation, so a number such as 12 is stored as "12" and
		// a missing seq is stored as "null".
		editor.putString("REMINDER_BUSSEQ",
				"" + stationResult.get("seq"));
		// an earlier reminder's alert texts do not carry over to this one
		editor.putString("REMINDER_EXTRA", "");
		editor.putString("REMINDER_PREFIX", "");
		editor.putString("REMINDER_RSAMID", "");
		// commit writes synchronously, so the values are stored before startActivity runs.
		editor.commit();

		alertListener.adapter.activity.startActivity(intent);
	}

}
