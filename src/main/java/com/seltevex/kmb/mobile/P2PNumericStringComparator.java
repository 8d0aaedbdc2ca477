/*
 * Orders strings holding whole numbers by their numeric value rather than as text, so "9" sorts
 * before "10". The activity field is never read here.
 */
package com.seltevex.kmb.mobile;

import java.util.Comparator;

class P2PNumericStringComparator implements Comparator {

	final P2PSearchActivity activity;
	
	P2PNumericStringComparator(final P2PSearchActivity activity) {
		this.activity = activity;
	}

	P2PNumericStringComparator() {
		this(null);
	}
	
	/**
	 * Both strings must parse as ints, or NumberFormatException is thrown.
	 */
	public int compareNumeric(String stopNoA, String stopNoB) {

		int valueA = Integer.parseInt(stopNoA);
		int valueB = Integer.parseInt(stopNoB);

		// Comparing instead of subtracting cannot overflow: Integer.MIN_VALUE against 1 still
		// gives -1.
		if (valueA > valueB) {
			return 1;
		} else if (valueA == valueB) {
			return 0;
		} else {
			return -1;
		}
	}
	
	public int compare(Object object1, Object object2) {
		return compareNumeric((String)object1, (String)object2);
	}

}
