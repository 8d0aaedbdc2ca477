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

	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
		
		// Acts only when scrolling has come to rest (0 is SCROLL_STATE_IDLE) while the nearest-stop
		// popup is shown and pending: the list goes back to the nearest stop once, and clearing
		// the flags stops repeats until they are set again.
		if ((paramInt == 0) && (activity.popupShown) && (activity.nearestPending)) {
			
       	 	activity.scrollToNearest();
       	 	activity.popupShown = false;
       	 	activity.nearestPending = false;
			
		}
	
	}

}
