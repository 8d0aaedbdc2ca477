/*
 * Dialog button that cancels its dialog and swaps the activity's panels, showing callLayout and
 * hiding contentLayout.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.DialogInterface;
import android.view.View;

class ResultsVisibilityClickListener implements DialogInterface.OnClickListener {

	final SearchInterchangeResultActivity activity;
	
	ResultsVisibilityClickListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.callLayout.setVisibility(View.VISIBLE);
		// GONE is used rather than INVISIBLE so that the hidden content takes up no layout space.
		activity.contentLayout.setVisibility(View.GONE);
	}

}
