/*
 * Click handler that finishes the notice activity, closing its screen.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class PassengerNoticeCloseListener  implements View.OnClickListener
{
    final PassengerNoticeActivity activity;
	PassengerNoticeCloseListener(PassengerNoticeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		activity.finish();
	}
}
