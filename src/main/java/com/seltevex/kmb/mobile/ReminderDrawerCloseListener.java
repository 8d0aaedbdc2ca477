/*
 * When the station drawer closes, resets the show-map button to the alert_showlessbusstop_selector
 * background, undoing the showmore background set on open.
 */
package com.seltevex.kmb.mobile;

import android.widget.SlidingDrawer;

class ReminderDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

    ReminderDrawerCloseListener(ReminderActivity activity) {
        this.activity = activity;
    }

    final ReminderActivity activity;

    @Override
    public void onDrawerClosed() {
        activity.showMapButton.setBackgroundResource(R.drawable.alert_showlessbusstop_selector);
    }
}
