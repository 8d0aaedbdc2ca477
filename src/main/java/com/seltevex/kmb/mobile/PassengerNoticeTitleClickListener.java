/*
 * Forwards a tap on a title row to the activity's openNoticeAt with the row position, reaching the
 * activity through the owning response callback.
 */
package com.seltevex.kmb.mobile;

import android.view.View;
import android.widget.AdapterView;

class PassengerNoticeTitleClickListener implements AdapterView.OnItemClickListener
{
    final PassengerNoticeListResponseCallback owner;
    PassengerNoticeTitleClickListener(PassengerNoticeListResponseCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        owner.activity.openNoticeAt(position);
    }
}
