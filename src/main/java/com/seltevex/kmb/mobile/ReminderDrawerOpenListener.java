package com.seltevex.kmb.mobile;

import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class ReminderDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

    // when the drawer is opened
    // apply the given top margin to the Map Layout
    // and set its bottom margin to the drawer height

    ReminderDrawerOpenListener(ReminderActivity activity, RelativeLayout layout, int topMargin) {
        this.activity = activity;
        this.layout = layout;
        this.topMargin = topMargin;
    }

    final ReminderActivity activity;
    final RelativeLayout layout;
    final int topMargin;

    @Override
    public void onDrawerOpened() {
        // The cast assumes the map layout sits inside a RelativeLayout; other parent params throw
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The bottom margin equals the drawer's current height, so the opened drawer does not
        // cover the map.
        layoutParams.setMargins(0, topMargin, 0, activity.stationDrawer.getHeight());
        layout.setLayoutParams(layoutParams);

        // Shows the button image for the opened state; the close listener restores the other one.
        activity.showMapButton.setBackgroundResource(R.drawable.alert_showmorebusstop_selector);
    }
}
