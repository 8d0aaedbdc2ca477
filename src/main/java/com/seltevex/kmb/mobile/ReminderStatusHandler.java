/*
 * Handles messages whose what is 0 by ticking the GPS checkbox whenever the activity reports that
 * its service is not running. setChecked(true) on an unchecked box fires any checked-change
 * listener set on it.
 */
package com.seltevex.kmb.mobile;

import android.os.Handler;
import android.os.Message;

class ReminderStatusHandler extends Handler {

    ReminderStatusHandler(ReminderActivity activity) {
        this.activity = activity;
    }

    final ReminderActivity activity;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            if (!activity.isServiceRunning())
                activity.gpsCheckBox.setChecked(true);
        }
    }
}
