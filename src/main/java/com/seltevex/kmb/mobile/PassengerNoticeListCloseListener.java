/*
 * Click handler that finishes the notice list activity.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class PassengerNoticeListCloseListener implements View.OnClickListener
{
    final PassengerNoticeListActivity activity;
	PassengerNoticeListCloseListener(PassengerNoticeListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.finish();
	}

}
