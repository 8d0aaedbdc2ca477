/*
 * Agree button handler that dismisses the dialog, saves the current version name through the
 * splash activity, and then shows the activity's language dialog, in that order.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class SplashAgreeClickListener implements DialogInterface.OnClickListener {

    SplashAgreeClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    final SplashScreenActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        activity.saveVersion(activity.getVersionName());
        activity.showLanguageDialog();
    }
}
