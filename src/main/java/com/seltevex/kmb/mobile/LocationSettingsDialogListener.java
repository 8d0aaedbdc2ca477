/*
 * Dialog button handler that opens the system location-source settings screen from the given
 * activity and then cancels the dialog.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener{
	final Activity activity;

	LocationSettingsDialogListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(gpsOptionsIntent);
		dialog.cancel();
	}

}
