package com.seltevex.kmb.mobile;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders route maps by "busNo".
 */
class BusNoComparator implements Comparator {

	final NumberSearchActivity activity;
	
	BusNoComparator(final NumberSearchActivity activity) {
		this.activity = activity;
	}
	
	public int compareBusNo(HashMap first, HashMap second) {

		String stopNoA = (String) first.get("busNo");
		String stopNoB = (String) second.get("busNo");
		// An empty busNo throws here.
		char stopNoAChar = stopNoA.charAt(0);
		char stopNoBChar = stopNoB.charAt(0);

		// a starts with a letter

		if (((stopNoAChar >= 'A') && (stopNoAChar <= 'Z'))
				|| ((stopNoAChar >= 'a') && (stopNoAChar <= 'z'))) {
			// A busNo starting with a letter compares as a plain string, so "A41" precedes "B1".
			return stopNoA.compareTo(stopNoB);
		}
		// a numeric, b alpha
		else if (((stopNoBChar >= 'A') && (stopNoBChar <= 'Z'))
				|| ((stopNoAChar >= 'a') && (stopNoAChar <= 'z'))) {
			return stopNoA.compareTo(stopNoB);
		}
		// both numeric
		else {
			// Letters are stripped and the digits compared as ints, so "9" precedes "10". When the
			// digits are equal the longer original sorts later, so "1" < "1A" < "2".
			int stopNoAInt = stopNoA.length();
			int stopNoBInt = stopNoB.length();
			// The character class also strips commas. Anything left that is not a digit makes
			// parseInt throw.
			String stopNoANogAlpha = stopNoA.replaceAll("[A-Z,a-z]", "");
			String stopNoBNogAlpha = stopNoB.replaceAll("[A-Z,a-z]", "");

			int I1 = Integer.parseInt(stopNoANogAlpha);
			int I2 = Integer.parseInt(stopNoBNogAlpha);

			if (I1 < I2) {
				return -1;
			} else if (I1 > I2) {
				return 1;
			} else if (I1 == I2) {
				if (stopNoAInt > stopNoBInt) {
					return 1;
				} else if (stopNoBInt > stopNoAInt) {
					return -1;
				} else {
					return 0;
				}
			} else {
				return stopNoANogAlpha.compareTo(stopNoBNogAlpha);
			}
		}
	}
	
	public int compare(Object object1, Object object2) {
		return compareBusNo((HashMap)object1, (HashMap)object2);
	}
}
