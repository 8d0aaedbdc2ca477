package com.seltevex.kmb.mobile.direct;

import android.content.Intent;
import android.view.View;

import com.seltevex.kmb.mobile.PassengerNoticeListActivity;

class PassengerNoticeClickListener implements View.OnClickListener {

	final PassengerNoticeCallback parent;
	final byte[] dataArray;
	
	PassengerNoticeClickListener(PassengerNoticeCallback p, byte[] d)
	{
		parent = p;
		dataArray = d;
	}
	
	public void onClick(View paramView) {
		
		// The undecoded response bytes are passed on for the list screen to parse. The single flag
		// is always true from this listener.
		Intent localIntent = new Intent(parent.activity, PassengerNoticeListActivity.class);
		localIntent.putExtra("passenger_notice_listview1", dataArray);
		localIntent.putExtra("passenger_notice_listview_single", true);
		parent.activity.startActivity(localIntent);
		
	}

}
