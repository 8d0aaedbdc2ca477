/*
 * Dialog button handler that closes its dialog by cancelling it and leaves the activity's state
 * unchanged.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

	final SearchInterchangeResultActivity activity;
	
	DismissDialogClickListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
