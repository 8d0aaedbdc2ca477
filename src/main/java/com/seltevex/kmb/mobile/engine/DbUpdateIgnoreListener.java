/*
 * Dialog button handler that keeps a TimetableUpdater reference; clicking cancels the dialog and
 * does nothing more.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;

class DbUpdateIgnoreListener implements DialogInterface.OnClickListener {
	final TimetableUpdater updater;

	DbUpdateIgnoreListener(TimetableUpdater caller) {
		updater = caller;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
