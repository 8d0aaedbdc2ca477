/*
 * Dialog button handler that unchecks the activity's GPS check box, finishes the activity, and
 * then dismisses the dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class ReminderCloseListener implements DialogInterface.OnClickListener
{
    final ReminderActivity activity;

    ReminderCloseListener(ReminderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        activity.gpsCheckBox.setChecked(false);
        activity.finish();
        dialog.dismiss();
    }
}
