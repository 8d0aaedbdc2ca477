/*
 * Opens PassengerNoticeListActivity, passing the raw notice reply bytes captured by
 * ReminderResponseCallback together with a flag that selects the single list view.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.view.View;

class ReminderNoticeClickListener implements View.OnClickListener
{
    final ReminderResponseCallback callback;
    final byte[] noticeData;

    ReminderNoticeClickListener(ReminderResponseCallback callback, byte[] noticeData)
    {
        this.callback = callback;
        this.noticeData = noticeData;
    }

    @Override
    public void onClick(View v)
    {
        Intent i = new Intent(callback.activity,com.seltevex.kmb.mobile.PassengerNoticeListActivity.class);
        i.putExtra("passenger_notice_listview1", noticeData);
        i.putExtra("passenger_notice_listview_single", true);
        callback.activity.startActivity(i);
    }
}
