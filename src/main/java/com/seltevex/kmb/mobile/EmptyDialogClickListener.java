/*
 * Dialog button handler whose onClick does nothing; the GetOffHistoryActivity it stores is not
 * used.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    
    final GetOffHistoryActivity activity;

    EmptyDialogClickListener(GetOffHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
