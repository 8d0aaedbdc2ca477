package com.seltevex.kmb.mobile;

import android.content.DialogInterface;
import android.content.Intent;

/** "Enter" on the nearby map screen's GPS dialog: opens the system location settings. */
class OpenGpsClickListener implements DialogInterface.OnClickListener {

	final NearByActivity activity;

	OpenGpsClickListener(NearByActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(gpsOptionsIntent);
		dialog.cancel();
	}
}
