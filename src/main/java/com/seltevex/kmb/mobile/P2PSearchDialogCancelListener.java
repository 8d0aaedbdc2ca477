/*
 * Dialog button handler whose only action is to cancel the dialog it was clicked in.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class P2PSearchDialogCancelListener implements DialogInterface.OnClickListener
{
    final P2PSearchActivity activity;

    P2PSearchDialogCancelListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
