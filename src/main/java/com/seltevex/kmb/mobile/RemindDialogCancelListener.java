/*
 * OK-button handler for the reminder-date alert raised by RemindCheckListener; pressing it only
 * cancels the dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class RemindDialogCancelListener implements
		DialogInterface.OnClickListener {

	final RemindCheckListener parent;
	
	RemindDialogCancelListener(RemindCheckListener parent) {
		this.parent = parent;
	}

	
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();					
	}
}
