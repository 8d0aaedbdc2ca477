/*
 * Dismisses the alighting-alert confirmation dialog when its cancel button is pressed, by calling
 * cancel on the dialog itself.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final AlightingAlertListener parent;
	
	CancelClickListener(AlightingAlertListener a)
	{
		parent = a;
	}

	public void onClick(DialogInterface dialog,int which) {
		
		dialog.cancel();
		
	}

}
