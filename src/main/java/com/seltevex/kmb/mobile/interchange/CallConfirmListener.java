package com.seltevex.kmb.mobile.interchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.seltevex.kmb.mobile.R;

/**
 * Positive button of the call dialog on the results screen: places the call to the hotline
 * number shown in the call layout.
 */
class CallConfirmListener implements DialogInterface.OnClickListener {

	final SearchInterchangeResultActivity activity;

	CallConfirmListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ACTION_CALL places the call without the dialer asking again, and needs the CALL_PHONE
		// permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + activity.getString(R.string.partd_hotline_number)));
		activity.startActivity(callIntent);
	}

}
