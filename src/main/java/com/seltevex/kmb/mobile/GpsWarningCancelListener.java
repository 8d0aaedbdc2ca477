package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

/** "Cancel" on the nearby map screen's GPS dialog: the warning is not shown again. */
class GpsWarningCancelListener implements DialogInterface.OnClickListener {

	final NearByActivity activity;

	GpsWarningCancelListener(NearByActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		activity.disableGpsWarning();
		dialog.cancel();
	}
}
