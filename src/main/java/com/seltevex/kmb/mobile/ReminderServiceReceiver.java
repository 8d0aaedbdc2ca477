/*
 * Passes the reminder service's broadcasts to ReminderActivity. Each broadcast first sets the
 * activity's currentIndex, and that value picks what happens next. -3 unchecks the GPS box. Any
 * other index forwards a usable fix to onLocationChanged, and every index except -2 refreshes the
 * station list and scrolls it to that row.
 */
package com.seltevex.kmb.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ReminderServiceReceiver extends BroadcastReceiver {
	
	private final ReminderActivity activity;

	public ReminderServiceReceiver(ReminderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without extras makes the next line throw NullPointerException.
		Bundle extras = intent.getExtras();
		
		activity.currentIndex = extras.getInt("currentIndex");
		
		Log.v("ReminderActivity", "Reminder onReceive currentIndex: " + activity.currentIndex);
		
		Log.v("Reminder", "intent action : " + intent.getExtras().getString("action"));
		
		if (activity.currentIndex == -3) {
			activity.gpsCheckBox.setChecked(false);
		} else {
			float accuracy = extras.getFloat("Accuracy");
			// Both bounds are exclusive. An accuracy of 0, which getFloat returns when the key is
			// missing, or of 300 skips the location update.
			if(accuracy > 0 && accuracy < 250) {
				double latitude = extras.getDouble("latitude");
				double longitude = extras.getDouble("longitude");
				
				Location location = new Location("SERVICE_LOCATION");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setAccuracy(accuracy);
				activity.onLocationChanged(location);
			}
			
			if (activity.currentIndex != -2) {
				Log.v("ReminderActivity", "Reminder smoothScrollToPosition currentIndex: " + activity.currentIndex);
				
				activity.stationAdapter.notifyDataSetChanged();
				
				// smoothScrollToPosition exists from API level 8, so older devices only refresh
				// the list.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						activity.stationList.smoothScrollToPosition(activity.currentIndex);
				}
				
				Log.v("ReminderActivity", "End Reminder smoothScrollToPosition currentIndex: " + activity.currentIndex);
			}
		}
	}
}
