/*
 * Handles the negative button of a dialog: a click cancels that dialog, and the bell listener that
 * built the dialog is kept in parent.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final InterchangeAlertClickListener parent;

    CancelClickListener(InterchangeAlertClickListener alertListener) {
        parent = alertListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
