/*
 * Timer task that posts a message with what set to 0 to the activity's handler, so the work it
 * triggers runs on that handler's thread instead of the timer thread.
 */
package com.seltevex.kmb.mobile;

import android.os.Message;

import java.util.TimerTask;

class ReminderRefreshTask extends TimerTask {
    ReminderRefreshTask(ReminderActivity activity) {
        this.activity = activity;
    }

    final ReminderActivity activity;

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 0;

        activity.handler.sendMessage(msg);
    }
}
