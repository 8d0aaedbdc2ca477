/*
 * Close button handler for the ETA dialog. It clears the fragment's running flag, notifies the
 * hosting ResultListActivity through onEtaDialogClosed, and then dismisses the dialog.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

import com.seltevex.kmb.mobile.direct.ResultListActivity;

class DismissDialogClickListener implements View.OnClickListener {
    
    final EtaDialogFragment dialog;

    DismissDialogClickListener(EtaDialogFragment dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        dialog.running = false;
        ResultListActivity activity = (ResultListActivity) dialog.getActivity();
        activity.onEtaDialogClosed();
        dialog.dismiss();
    }
}
