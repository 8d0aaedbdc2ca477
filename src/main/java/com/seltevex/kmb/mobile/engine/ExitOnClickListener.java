/*
 * Dialog button handler whose action depends on the server response code passed in at
 * construction.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
	
	final int responseCode;
	
	ExitOnClickListener(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		
		// Code 10002 ends the whole process with System.exit(0); any other code, such as 10003,
		// only cancels the dialog.
		switch(responseCode) {
			case 10002:
				System.exit(0);
				break;
			default:
				dialog.cancel();
		}
		
	}
}
