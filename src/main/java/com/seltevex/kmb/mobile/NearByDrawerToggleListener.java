/*
 * Button handler that toggles the nearby screen's map drawer and swaps the button background to
 * match the new state.
 */
package com.seltevex.kmb.mobile;

import android.view.View;
import android.widget.RelativeLayout;

class NearByDrawerToggleListener implements View.OnClickListener {

	final NearByListActivity activity;
	
	NearByDrawerToggleListener(NearByListActivity activity) {
		this.activity = activity;
	}

	
	public void onClick(View view) {
		if (activity.mapSlidingDrawer.isOpened()) {
			activity.mapSlidingDrawer.animateClose();
			activity.showMapButton.setBackgroundResource(R.drawable.search_showbusstoponmap_selector);
			
			// Only the closing branch resets the list's bottom margin here; the opening branch
			// leaves the layout margins unchanged.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.nearByAllListLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			activity.nearByAllListLayout.setLayoutParams(params);
		} else {
			
			activity.mapSlidingDrawer.animateOpen();
			activity.showMapButton.setBackgroundResource(R.drawable.search_showmorebusroutes_selector);

		}
	}

}
