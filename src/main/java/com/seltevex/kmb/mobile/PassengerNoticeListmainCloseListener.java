/*
 * Click handler that finishes the main passenger notice list activity.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class PassengerNoticeListmainCloseListener  implements View.OnClickListener
{
    final PassengerNoticeListmainActivity activity;

	PassengerNoticeListmainCloseListener(PassengerNoticeListmainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.finish();
	}

}
