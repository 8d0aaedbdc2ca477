/*
 * Runs on its own thread and gives the splash screen its database handle. Its message tells
 * SplashHandler whether to open the main screen, and when navigated is set it also starts the
 * worker.
 */
package com.seltevex.kmb.mobile;

import android.os.Looper;
import android.os.Message;

import com.seltevex.kmb.mobile.engine.DatabaseHelper;

/**
 * Background splash step: gets the database instance, waits splashDuration, then tells the handler
 * which way to go.
 */
class SplashInitThread extends Thread {
    final SplashScreenActivity activity;

    SplashInitThread(SplashScreenActivity activity) { this.activity=activity; }

    @Override
    public void run() {
        Looper.prepare();

        // The context has to be set before getInstance, which is given no context of its own.
        DatabaseHelper.context = activity;

        activity.database = DatabaseHelper.getInstance();

        try {
            // An interruption only cuts the wait short, and a message is still sent.
            Thread.sleep(activity.splashDuration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(activity.navigated){
            // what 0 makes SplashHandler do nothing, so startWorker handles the rest of this path.
            Message m = new Message();
            m.what=0;
            activity.handler.sendMessage(m);
            activity.startWorker();
        }else{
            Message m = new Message();
            m.what=1;
            activity.handler.sendMessage(m);
        }
    }
}
