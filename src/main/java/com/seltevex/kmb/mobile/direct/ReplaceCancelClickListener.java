/*
 * Closes the dialog when its cancel choice is pressed, leaving preferences and history untouched.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.DialogInterface;

class ReplaceCancelClickListener implements DialogInterface.OnClickListener {
final AlightingAlertListener owner;

ReplaceCancelClickListener(AlightingAlertListener alertListener) {
    this.owner = alertListener;
}
@Override
public void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
	

}
}
