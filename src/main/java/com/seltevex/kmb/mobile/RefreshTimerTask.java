package com.seltevex.kmb.mobile;

import java.util.TimerTask;

/**
 * On each timer tick, sets firstLocationUpdate and sends an empty message to the activity's
 * handler, which runs it on the handler's own thread.
 */
class RefreshTimerTask extends TimerTask {

    final NearByListActivity activity;

    RefreshTimerTask(final NearByListActivity nbla) {
        activity = nbla;
    }
    
    public void run() {
         activity.firstLocationUpdate = true;
         activity.handler.sendMessage(activity.handler
                .obtainMessage());
    }
}
