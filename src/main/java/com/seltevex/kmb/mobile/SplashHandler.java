/*
 * Handles the splash screen's messages on the thread whose looper it was created on. A message
 * with what 0 does nothing. Any other value saves IS_FIRST_LAUNCH as true, applies the saved
 * locale and opens the main screen unless the ad was closed.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
    final SplashScreenActivity activity;

    SplashHandler(SplashScreenActivity activity) { this.activity=activity; }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what != 0){

            SharedPreferences.Editor editor = activity.getSharedPreferences("KMB_IS_FIRST_LAUNCH", Context.MODE_PRIVATE).edit();
            editor.putBoolean("IS_FIRST_LAUNCH", true);
            // commit writes the preference synchronously before the locale is applied.
            editor.commit();

            activity.applySavedLocale();

            if(!activity.adClosed) {
                activity.openMainHome();
            }

        }
    }
}
