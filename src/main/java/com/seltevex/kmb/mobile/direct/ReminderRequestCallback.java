/*
 * Handles the server reply to the request that ReminderSaveClickListener starts. It parses the
 * body as a JSON object whose "response" array holds the reminder details. It saves the first
 * entry's alert, prefix and rsamid strings into the "KMB" shared preferences, reached through the
 * click listener's alert listener, adapter and activity.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReminderRequestCallback implements UpdateListener {
	final ReminderSaveClickListener	owner;

	ReminderRequestCallback( ReminderSaveClickListener owner ){
		this.owner = owner;
	}

	@Override
	public void onResult(UpdateTask task){

		byte[] result = task.getData();

		JSONArray jsonArray;
		try {
			// Invalid JSON or a missing "response" key throws JSONException, which the catch below
			// absorbs, leaving the preferences unchanged.
			JSONObject jsonObj = new JSONObject(new String(result));
			jsonArray = jsonObj.getJSONArray("response");


			String stopCode = (String) task.extra;

			// only the first item is used
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject selectItem = jsonArray.getJSONObject(i);
				Log.v("111111111 2", "" + selectItem.toString());

				//Need save select stop & bus to setting for alert
				SharedPreferences setp = owner.owner.adapter.activity.getSharedPreferences("KMB", Context.MODE_PRIVATE);
				SharedPreferences.Editor setpEditor = setp.edit();
				// All three strings are required; a missing one throws before commit, so nothing
				// from this reply is stored.
				setpEditor.putString("REMINDER_EXTRA", selectItem.getString("alert"));
				setpEditor.putString("REMINDER_PREFIX", selectItem.getString("prefix"));
				setpEditor.putString("REMINDER_RSAMID", selectItem.getString("rsamid"));
				
				Log.v("KMB", "selectItem.getString(\"alert\") "+selectItem.getString("alert"));
				setpEditor.commit();

				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Completion needs no extra handling.
	 */
	@Override
	public void onFinished(){	
	}
}
