/*
 * Sends a row tap to an opener chosen by the same test the list adapter uses. It calls
 * openNoticeAt when both responses have entries, or the opener for whichever single response is
 * non-empty; when both are empty, a tap does nothing.
 */
package com.seltevex.kmb.mobile;

import android.view.View;
import android.widget.AdapterView;

class PassengerNoticeListItemClickListener implements AdapterView.OnItemClickListener
{
    final PassengerNoticeListActivity activity;

	PassengerNoticeListItemClickListener(PassengerNoticeListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
        if (activity.firstResponse.length() > 0 && activity.secondResponse.length() > 0)
        {
        	activity.openNoticeAt(position);
        }
        else if (activity.firstResponse.length() > 0)
        {
        	activity.openFirstResponseNotice(position);
        }
        else if (activity.secondResponse.length() > 0)
        {
             activity.openSecondResponseNotice(position);
	    }
	}
}
