/*
 * Confirms deletion of one get-off history entry, whose index in activity.history is held in the
 * clicked view's tag. It first cancels the entry's alarm, then rebuilds the history array without
 * that index, and finally saves and reloads the history through the activity.
 */
package com.seltevex.kmb.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.seltevex.kmb.mobile.engine.AlarmReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    
    final GetOffHistoryActivity activity;
    final View view;

    ConfirmDeleteClickListener(GetOffHistoryActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Log.v("TransitApp", "deleteBtn.getTag() " + view.getTag());
        // HistoryListAdapter tags its delete buttons with the stored array index rather than the
        // display row, so this value indexes history directly.
        int position = (Integer) view.getTag();

        Intent intent = new Intent(activity, AlarmReceiver.class);
        // The request code is the entry's alarm key, as the alarm was set with. cancel only matches
        // an alarm registered with the same code and an equal intent.
        int key = position;
        // If reading the entry or computing its key fails, the raw index is used as the request
        // code instead.
        try { key = GetOffHistoryActivity.alarmKey(activity.history.getJSONObject(position)); } catch (Exception e) {}
        PendingIntent pIntent = PendingIntent.getBroadcast(activity, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
        try {
            JSONArray newHistory = new JSONArray();
            for (int i = 0; i < activity.history.length(); i++) {
                JSONObject jsonObject = activity.history.getJSONObject(i);
                // Copying every other entry drops exactly one index; if the position lies outside
                // the array, nothing is dropped.
                if (i != position) {
                    newHistory.put(jsonObject);
                }
            }
            // This is assigned only when the whole copy succeeds; on a JSON error the old history
            // stays and is still saved and reloaded below.
            activity.history = newHistory;
        } catch (Exception e) {
        }
        activity.saveHistory();
        activity.loadHistory();
    }
}
