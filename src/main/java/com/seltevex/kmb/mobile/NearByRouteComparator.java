package com.seltevex.kmb.mobile;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders the nearby map screen's routes by route number ("stopNo"), the same order as the nearby
 * list.
 */
class NearByRouteComparator implements Comparator {

	final NearByActivity activity;

	/** StopNoComparator never uses its activity. */
	private final StopNoComparator byRouteNo = new StopNoComparator(null);

	NearByRouteComparator(NearByActivity activity) {
		this.activity = activity;
	}

	public int compare(Object a, Object b) {
		return byRouteNo.compareStopNos((HashMap) a, (HashMap) b);
	}
}
