/*
 * Button handler that closes its dialog and then has the TimetableUpdater start its download.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;

class DbUpdateDownloadListener implements DialogInterface.OnClickListener {

	final TimetableUpdater updater;

	DbUpdateDownloadListener(TimetableUpdater caller) {
		updater = caller;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		updater.startDownload();
	}

}
