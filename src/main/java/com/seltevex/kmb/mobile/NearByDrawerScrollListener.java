/*
 * Scroll listener for the nearby screen's sliding drawer; neither callback changes any state, and
 * the start callback only checks whether the drawer is open.
 */
package com.seltevex.kmb.mobile;

import android.widget.SlidingDrawer;

class NearByDrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener {

	final NearByListActivity activity;
	
	NearByDrawerScrollListener(NearByListActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onScrollEnded() {
	}

	@Override
	public void onScrollStarted() {
		if (activity.mapSlidingDrawer.isOpened()) {
		}
	}

}
