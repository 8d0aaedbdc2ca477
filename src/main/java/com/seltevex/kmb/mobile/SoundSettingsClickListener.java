/*
 * Dialog button handler that opens the system sound settings screen with ACTION_SOUND_SETTINGS and
 * then cancels the dialog holding the button.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;
import android.content.Intent;

class SoundSettingsClickListener implements DialogInterface.OnClickListener {

    SoundSettingsClickListener(ReminderActivity activity) {
        this.activity = activity;
    }

    final ReminderActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
        activity.startActivity(settingsIntent);
        // The cancel comes after the settings screen is requested, so the dialog is gone when the
        // user returns.
        dialog.cancel();
    }
}
