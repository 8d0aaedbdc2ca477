package com.seltevex.kmb.mobile.interchange;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.seltevex.kmb.mobile.ReminderActivity;

import java.util.HashMap;

/**
 * Dialog button that opens ReminderActivity for the row whose position is stored as the tag of the
 * pressed bell, which the activity keeps in pressedBell.
 */
class ReminderDialogClickListener implements DialogInterface.OnClickListener {

	final InterchangeAlertClickListener alertListener;
	
	ReminderDialogClickListener(InterchangeAlertClickListener alertListener) {
		this.alertListener = alertListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The tag must already hold an Integer, or unboxing it throws.
		dialog.cancel();

		// the tag holds the position of the selected row
		int position = (Integer) alertListener.adapter.activity.pressedBell
				.getTag();
		HashMap stationResult = alertListener.adapter.getItemAt(position);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromList", true);
		intent.putExtras(bundle);
		intent.setClass(alertListener.adapter.activity, ReminderActivity.class);

		// commit() writes synchronously, so route, bound and seq are stored in "KMB" before
		// ReminderActivity starts.
		SharedPreferences preferences = alertListener.adapter.activity
				.getSharedPreferences("KMB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("REMINDER_BUSNO",
				(String) stationResult.get("routeno"));
		editor.putString("REMINDER_BUSBOUND",
				(String) stationResult.get("bound"));
		// The "" + turns any seq type into text; a missing seq is stored as "null".
		editor.putString("REMINDER_BUSSEQ",
				"" + stationResult.get("seq"));
		// an earlier reminder's alert texts do not carry over to this one
		editor.putString("REMINDER_EXTRA", "");
		editor.putString("REMINDER_PREFIX", "");
		editor.putString("REMINDER_RSAMID", "");
		editor.commit();

		alertListener.adapter.activity.startActivity(intent);
	}
}
