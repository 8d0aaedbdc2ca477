/*
 * Orders result maps by ascending Double "totalPrice" so that the cheapest interchange results
 * come first.
 */
package com.seltevex.kmb.mobile.interchange;

import java.util.Comparator;
import java.util.HashMap;

class PriceComparator implements Comparator {

	final SearchInterchangeResultActivity activity;
	
	PriceComparator(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	public int comparePrice(HashMap h1, HashMap h2) {
    	// Each map must hold a Double under totalPrice, or else unboxing a missing value throws
    	// NullPointerException.
    	double one = (Double)h1.get("totalPrice");
    	double two = (Double)h2.get("totalPrice");
    	
    	if (one<two) {
    		return -1;
    	} else if (one==two) {
    		return 0;
    	} else {
    		return 1;
    	}
	}
	
	@Override
	public int compare(Object a, Object b) {
		return comparePrice((HashMap)a, (HashMap)b);
	}

}
