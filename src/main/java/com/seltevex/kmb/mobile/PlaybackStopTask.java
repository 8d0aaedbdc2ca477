/*
 * Timer task that stops the service's media player if it is still playing. Once the destination
 * has been reached, it also stops the reminder, whether or not anything was playing.
 */
package com.seltevex.kmb.mobile;

import android.util.Log;

import java.util.TimerTask;

class PlaybackStopTask extends TimerTask {

    PlaybackStopTask(ReminderService service) {
        this.service = service;
    }

    final ReminderService service;

    @Override
    public void run() {
        if (service.mp.isPlaying()) {
            service.mp.stop();
            if (service.destinationReached) {
                Log.v("KMB", "mp.isPlaying()");
                service.stopReminder();
            }

        } else if (service.destinationReached) {
            Log.v("KMB", "isStop");
            service.stopReminder();
        }
    }
}
