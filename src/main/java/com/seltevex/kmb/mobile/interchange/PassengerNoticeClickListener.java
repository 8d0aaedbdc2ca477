/*
 * Opens PassengerNoticeListActivity with the activity's three map images as extras and the single
 * flag set to false. The image fields are read at click time, so whatever the activity holds at
 * the tap is sent.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.Intent;
import android.view.View;

import com.seltevex.kmb.mobile.PassengerNoticeListActivity;

class PassengerNoticeClickListener implements View.OnClickListener {
    final InterchangeListActivity activity;

    PassengerNoticeClickListener(InterchangeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PassengerNoticeListActivity.class);
        intent.putExtra("passenger_notice_listview_single", false);
        intent.putExtra("passenger_notice_listview1", activity.mapImage1);
        intent.putExtra("passenger_notice_listview2", activity.mapImage2);
        intent.putExtra("passenger_notice_listview3", activity.mapImage3);
        activity.startActivity(intent);
    }
}
