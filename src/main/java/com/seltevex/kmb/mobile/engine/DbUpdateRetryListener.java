package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;

class DbUpdateRetryListener implements DialogInterface.OnClickListener {

	final TimetableUpdater updater;

	DbUpdateRetryListener(TimetableUpdater caller) {
		updater = caller;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		updater.startDownload();
	}

}
