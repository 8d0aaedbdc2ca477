package com.seltevex.kmb.mobile;

import android.os.Message;
import android.util.Log;

import java.util.Date;
import java.util.TimerTask;

class NetworkRestartTask extends TimerTask {

    NetworkRestartTask(ReminderService service) {
        this.service = service;
    }

    final ReminderService service;

    //   get the last active time
    //  if more than 5sec
    //  request new location update
    @Override
    public void run() {
        long currentTimeStamp = new Date().getTime();

        // A zero time means no location has arrived yet, so nothing is restarted.
        if (service.lastLocationTime != 0) {
            long diff = currentTimeStamp - service.lastLocationTime;

            // set 5sec for another chance
            if (diff > 5000) {

                Log.v("ReminderService", "Reminder Provider Restart Network : ");
                Message msg = new Message();
                msg.what = 0;

                // The restart is handed to the handler, so the location manager is called on the
                // handler's thread, not the timer's.
                service.handler.sendMessage(msg);
            }
        }
    }
}
