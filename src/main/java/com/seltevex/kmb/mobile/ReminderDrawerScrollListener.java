package com.seltevex.kmb.mobile;

import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class ReminderDrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener {

    ReminderDrawerScrollListener(ReminderActivity activity, RelativeLayout layout, int topMargin) {
        this.activity = activity;
        this.layout = layout;
        this.topMargin = topMargin;
    }

    final ReminderActivity activity;
    final RelativeLayout layout;
    final int topMargin;

    /**
     * Nothing to do here; the open listener reapplies the bottom margin once the drawer is fully
     * opened.
     */
    @Override
    public void onScrollEnded() {
    }

    @Override
    public void onScrollStarted() {
        // when an opened drawer starts scrolling
        // apply the given top margin to the Map Layout
        // and set its bottom margin to 0

        if (activity.stationDrawer.isOpened()) {
            // Releasing the bottom margin as soon as an opened drawer moves lets the map fill the
            // space the drawer gives up.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMargins(0, topMargin, 0, 0);
            layout.setLayoutParams(layoutParams);
        }
    }
}
