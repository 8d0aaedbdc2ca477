/*
 * Opens the passenger notice list screen when the notice button is tapped. It passes the raw
 * response bytes captured by the callback, plus a single-view flag set to true.
 */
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
		// Kept unparsed; the target screen receives exactly these bytes as an extra.
		dataArray = d;
	}
	
	public void onClick(View view) {
		
		Intent intent = new Intent(parent.activity, PassengerNoticeListActivity.class);
		intent.putExtra("passenger_notice_listview1", dataArray);
		intent.putExtra("passenger_notice_listview_single", true);
		parent.activity.startActivity(intent);
		
	}

}
