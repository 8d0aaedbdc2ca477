/*
 * Dialog button handler that only cancels the dialog it was clicked in; it never reads the stored
 * ReminderActivity.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    CancelDialogClickListener(ReminderActivity activity) {
        this.activity = activity;
    }

    final ReminderActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
