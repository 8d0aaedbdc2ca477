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
		
		// Loads only when scrolling has come to rest (0 is SCROLL_STATE_IDLE) and both flags are
		// set. Clearing the flags stops repeat loads until they are set again.
		if ((paramInt == 0) && (activity.scrollLoadReady) && (activity.scrollLoadPending)) {
			
       	 	activity.loadMoreItems();
       	 	activity.scrollLoadReady = false;
       	 	activity.scrollLoadPending = false;
			
		}
	
	}

}
