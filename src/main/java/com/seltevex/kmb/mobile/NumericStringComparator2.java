package com.seltevex.kmb.mobile;

import java.util.Comparator;

class NumericStringComparator2 implements Comparator {

	final P2PSearchActivity activity;
	
	NumericStringComparator2(final P2PSearchActivity p2pa) {
		activity = p2pa;
	}

	NumericStringComparator2() {
		this(null);
	}
	
	/**
	 * Both strings must parse as ints, or NumberFormatException is thrown.
	 */
	public int compareNumeric(String stopNoA, String stopNoB) {

		int I1 = Integer.valueOf(stopNoA).intValue();
		int I2 = Integer.valueOf(stopNoB).intValue();

		if (I1 > I2) {
			return 1;
		} else if (I1 == I2) {
			return 0;
		} else {
			return -1;
		}
	}
	
	public int compare(Object object1, Object object2) {
		return compareNumeric((String)object1, (String)object2);
	}

}
