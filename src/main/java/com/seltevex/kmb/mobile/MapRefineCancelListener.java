/*
 * Cancel button handler for the map-refine screen: it reports RESULT_CANCELED to the caller and
 * closes the activity without returning any extras.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.view.View;

class MapRefineCancelListener implements View.OnClickListener {

	final MapRefineActivity activity;

	MapRefineCancelListener(MapRefineActivity activity) {
		this.activity = activity;
	}

	
	public void onClick(View view) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();		
	}
}
