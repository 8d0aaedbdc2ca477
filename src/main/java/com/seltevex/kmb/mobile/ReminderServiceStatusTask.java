/*
 * Timer task that logs and then stops the service's reminder unconditionally each time it fires.
 */
package com.seltevex.kmb.mobile;

import android.util.Log;

import java.util.TimerTask;

class ReminderServiceStatusTask extends TimerTask {

    ReminderServiceStatusTask(ReminderService service) {
        this.service = service;
    }

    final ReminderService service;

    @Override
    public void run() {
        Log.v("KMB", "run()");
        service.stopReminder();
    }
}
