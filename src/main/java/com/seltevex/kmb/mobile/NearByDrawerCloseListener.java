/*
 * Close listener for the nearby screen's sliding drawer; closing the drawer changes nothing here.
 */
package com.seltevex.kmb.mobile;

import android.widget.SlidingDrawer;

class NearByDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final NearByListActivity activity;
	
	NearByDrawerCloseListener(NearByListActivity activity) {
		this.activity = activity;
	}

	
	public void onDrawerClosed() {
	}

}
