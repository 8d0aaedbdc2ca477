/*
 * Reacts to the reminder checkbox. Checking starts the reminder service only when REMINDER_BUSNO
 * and REMINDER_BUSBOUND are both non-empty in the "KMB" preferences. Unchecking clears both keys,
 * stops the service and finishes the activity.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ReminderCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    ReminderCheckedChangeListener(ReminderActivity activity) {
        this.activity = activity;
    }

    final ReminderActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton gpsChecked, boolean checked) {
        if (checked) {
            SharedPreferences prefs = activity.getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS);

            String busNo = prefs.getString("REMINDER_BUSNO", "");
            String busBound = prefs.getString("REMINDER_BUSBOUND", "");

            // If either key is empty or absent, checking the box starts nothing.
            if ((busNo.length() > 0) && (busBound.length() > 0))
                activity.startService(activity.serviceIntent);
        } else {
            SharedPreferences prefs = activity.getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("REMINDER_BUSNO", "");
            editor.putString("REMINDER_BUSBOUND", "");
            // commit writes synchronously, so both keys are already stored as empty before the
            // service is stopped.
            editor.commit();

            activity.stopService(activity.serviceIntent);
            activity.finish();
        }
    }

}
