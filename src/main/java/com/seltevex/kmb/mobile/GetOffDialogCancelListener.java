/*
 * Button handler for a dialog on the get-off settings screen; pressing the button just cancels the
 * dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class GetOffDialogCancelListener implements
		DialogInterface.OnClickListener {

	final GetOffSettingActivity activity;
	
	GetOffDialogCancelListener(GetOffSettingActivity activity) {
		this.activity = activity;
	}

	
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();					
	}
}
