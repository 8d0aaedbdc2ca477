package com.seltevex.kmb.mobile.direct;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final AlightingAlertListener parent;
	
	CancelClickListener(AlightingAlertListener a)
	{
		parent = a;
	}

	public void onClick(DialogInterface paramDialogInterface,int paramInt) {
		
		// Only dismisses the dialog. No reminder state is changed here.
		paramDialogInterface.cancel();
		
	}

}
