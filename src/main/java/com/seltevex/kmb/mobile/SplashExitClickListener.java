/*
 * Exit button handler that finishes the splash activity without touching the dialog itself.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class SplashExitClickListener implements DialogInterface.OnClickListener {

    SplashExitClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    final SplashScreenActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
