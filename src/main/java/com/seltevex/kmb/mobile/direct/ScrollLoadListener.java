package com.seltevex.kmb.mobile.direct;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {
	
	final ResultListActivity activity;
	
	ScrollLoadListener(ResultListActivity parent)
	{
		activity = parent;
	}

	public void onScroll(AbsListView listview, int firstVisibleItem, int  visibleItemCount, int totalItemCount) {
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Acts only when scrolling has come to rest while the nearest-stop
		// popup is shown and pending: the list goes back to the nearest stop once, and clearing
		// the flags stops repeats until they are set again.
		if ((scrollState == SCROLL_STATE_IDLE) && (activity.popupShown) && (activity.nearestPending)) {
			
       	 	activity.scrollToNearest();
       	 	activity.popupShown = false;
       	 	activity.nearestPending = false;
			
		}
	
	}

}
