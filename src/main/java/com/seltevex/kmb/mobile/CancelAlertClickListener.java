/*
 * Dialog button handler that only cancels the dialog; the GetOffHistoryActivity it stores is not
 * used in onClick.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class CancelAlertClickListener implements DialogInterface.OnClickListener {
    final GetOffHistoryActivity activity;

    CancelAlertClickListener(GetOffHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id){
        dialog.cancel();
    }
}
