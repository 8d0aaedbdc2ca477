/*
 * Dialog button handler that closes its dialog by cancelling it and leaves all other state
 * unchanged.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final InterchangeAlertClickListener alertListener;
	
	CancelDialogClickListener(InterchangeAlertClickListener alertListener) {
		this.alertListener = alertListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
