/*
 * Orders result maps by ascending Integer "totalStop" so that the results with the fewest stops
 * come first.
 */
package com.seltevex.kmb.mobile.interchange;

import java.util.Comparator;
import java.util.HashMap;

class StopCountComparator implements Comparator {

	final SearchInterchangeResultActivity activity;
	
	StopCountComparator(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	public int compareStops(HashMap h1, HashMap h2) {
		// A missing totalStop throws on unboxing; the explicit comparisons avoid the overflow that
		// subtracting two ints could cause.
		int one = (Integer) h1.get("totalStop");
		int two = (Integer) h2.get("totalStop");

		if (one < two) {
			return -1;
		} else if (one == two) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int compare(Object a, Object b) {
		return compareStops((HashMap) a, (HashMap) b);
	}

}
