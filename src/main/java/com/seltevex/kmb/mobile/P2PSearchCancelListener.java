/*
 * Dialog button handler that records a GPS error on the search activity through setGpsErrorFlag,
 * then cancels the dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class P2PSearchCancelListener implements DialogInterface.OnClickListener
{
    final P2PSearchActivity activity;
    P2PSearchCancelListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        activity.setGpsErrorFlag();
        dialog.cancel();
    }
}
