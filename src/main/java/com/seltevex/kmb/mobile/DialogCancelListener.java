package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

/**
 * Cancels the dialog when the button this listener is set on is pressed, whatever the button id.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {

	final NearByListActivity activity;
	
	DialogCancelListener(final NearByListActivity activity) {
		this.activity = activity;
	}
    
    public void onClick(DialogInterface dialog, int id) {

        dialog.cancel();

    }

}
