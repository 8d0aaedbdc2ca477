/*
 * Opens PassengerNoticeActivity for the tapped row. It passes two extras: the kpi_noticeimageurl
 * of the entry at that position in firstResponse, and the activity's urlPrefix.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class PassengerNoticeListOpenListener implements AdapterView.OnItemClickListener
{
    final PassengerNoticeListActivity activity;

    PassengerNoticeListOpenListener(PassengerNoticeListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        Intent i = new Intent(activity, PassengerNoticeActivity.class);
        try
        {
            i.putExtra("passenger_notice_url",activity.firstResponse.getJSONObject(position).getString("kpi_noticeimageurl"));
        }
        catch (Exception e)
        {
            // If the entry or the field is missing, the error is logged and an empty URL is
            // passed, so the screen still opens.
            Log.e("TAG", "msg: " + e.getMessage());
            i.putExtra("passenger_notice_url", "");
        }
        i.putExtra("passenger_notice_urlprefix", activity.urlPrefix);
        activity.startActivity(i);
    }
}
