/*
 * Dialog button handler that marks a GPS error on the search activity, opens the system location
 * source settings screen, and then cancels the dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class P2PSearchLocationSettingsListener implements DialogInterface.OnClickListener
{
    final P2PSearchActivity activity;
    P2PSearchLocationSettingsListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int i)
    {
        activity.setGpsErrorFlag();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
        dialog.cancel();
    }
}
