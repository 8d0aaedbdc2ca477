/*
 * Dialog button handler for the home activity that only cancels the dialog when pressed.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {

	final MainHomeActivity activity;
	
	MainDialogCancelListener(MainHomeActivity activity) {
		this.activity = activity;
	}

	
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
