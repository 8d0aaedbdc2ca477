/*
 * Button handler for the expired route database alert that builds a TimetableUpdater from the
 * search activity and its engine, then calls checkUpdate(false).
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

import com.seltevex.kmb.mobile.engine.TimetableUpdater;

class UpdateDialogOkListener implements DialogInterface.OnClickListener
{
    final P2PSearchUpdateCallback owner;
    UpdateDialogOkListener(P2PSearchUpdateCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        TimetableUpdater updater = new TimetableUpdater(owner.activity, owner.activity.engine, owner.activity);
        updater.checkUpdate(false);
    }
}
