/*
 * When the nearby screen's sliding drawer becomes fully open, gives the list layout the bottom
 * margin fixed at construction.
 */
package com.seltevex.kmb.mobile;

import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

class NearByDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	
	final NearByListActivity activity;
	final int bottomMargin;
	
	NearByDrawerOpenListener(NearByListActivity activity , int bottomMargin) {
		this.activity = activity;
		this.bottomMargin = bottomMargin;
	}

	
	public void onDrawerOpened() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.nearByAllListLayout.getLayoutParams();
		// Left, top and right margins are set to zero as well; NearByDrawerToggleListener sets all
		// four back to zero when it closes the drawer.
		params.setMargins(0, 0, 0, bottomMargin);
		activity.nearByAllListLayout.setLayoutParams(params);
	}

}
