/*
 * Button handler for the expired route database alert; its only action is to cancel the dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class UpdateDialogCancelListener implements DialogInterface.OnClickListener
{
    final P2PSearchUpdateCallback owner;
    UpdateDialogCancelListener(P2PSearchUpdateCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
          dialog.cancel();
    }
}
