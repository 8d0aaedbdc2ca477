/*
 * Dialog button handler that cancels its dialog and then opens the updater's updateUrl in whatever
 * app handles ACTION_VIEW for that URI, started from the updater's activity.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DbUpdateOpenLinkListener implements DialogInterface.OnClickListener {
	
	final TimetableUpdater updater;

	DbUpdateOpenLinkListener(TimetableUpdater caller) {
		updater = caller;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(updater.updateUrl));
		updater.activity.startActivity(i);
	}

}
