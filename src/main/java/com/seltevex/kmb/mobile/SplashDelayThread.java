package com.seltevex.kmb.mobile;

import android.os.Looper;
import android.os.Message;

/**
 * After adDuration it sends what=1, which makes SplashHandler open the main screen.
 */
class SplashDelayThread extends Thread {
    final SplashScreenActivity activity;

    SplashDelayThread(SplashScreenActivity activity) { this.activity=activity; }

    @Override
    public void run() {
        Looper.prepare();

        try {
            Thread.sleep(activity.adDuration);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the message is still sent.
            e.printStackTrace();
        }

        Message m = new Message();
        m.what=1;
        activity.handler.sendMessage(m);
    }
}
