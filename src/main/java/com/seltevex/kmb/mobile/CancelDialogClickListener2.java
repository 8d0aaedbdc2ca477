package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class CancelDialogClickListener2 implements DialogInterface.OnClickListener {
    
    final GetOffHistoryActivity activity;

    CancelDialogClickListener2(GetOffHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel also fires any cancel listener on the dialog before dismissing it.
        dialog.cancel();
    }
}
