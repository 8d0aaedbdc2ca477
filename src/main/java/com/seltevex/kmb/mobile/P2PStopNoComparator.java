package com.seltevex.kmb.mobile;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders stop maps by their "stopNo" string. If either value starts with an ASCII letter, the two
 * compare as plain strings. When both start with another character, letters are removed and the
 * rest compare as integers, and the shorter string wins a tie.
 */
class P2PStopNoComparator implements Comparator {

	final P2PSearchActivity activity;
	
	P2PStopNoComparator(final P2PSearchActivity p2pa) {
		activity = p2pa;
	}

	P2PStopNoComparator() {
		this(null);
	}
	
	public int compareStopNo(HashMap first, HashMap second) {

		String stopNoA = (String) first.get("stopNo");
		String stopNoB = (String) second.get("stopNo");
		char stopNoAChar = stopNoA.charAt(0);
		char stopNoBChar = stopNoB.charAt(0);

		// a starts with a letter

		if (((stopNoAChar >= 'A') && (stopNoAChar <= 'Z'))
				|| ((stopNoAChar >= 'a') && (stopNoAChar <= 'z'))) {
			return stopNoA.compareTo(stopNoB);
		}
		// a numeric, b alpha
		else if (((stopNoBChar >= 'A') && (stopNoBChar <= 'Z'))
				|| ((stopNoBChar >= 'a') && (stopNoBChar <= 'z'))) {
			return stopNoA.compareTo(stopNoB);
		}
		// both numeric
		else {
			// Example: "12" against "9" gives 1 because 12 > 9, whereas string order would put
			// "12" first. "3" against "3B" gives -1 because equal numbers fall back to length.
			int lengthA = stopNoA.length();
			int lengthB = stopNoB.length();
			String digitsA = stopNoA.replaceAll("[A-Z,a-z]", "");
			String digitsB = stopNoB.replaceAll("[A-Z,a-z]", "");

			// Both values must be non-empty and leave a parseable int once letters are stripped,
			// or the sort throws.
			int numberA = Integer.parseInt(digitsA);
			int numberB = Integer.parseInt(digitsB);

			if (numberA < numberB) {
				return -1;
			} else if (numberA > numberB) {
				return 1;
			} else if (numberA == numberB) {
				if (lengthA > lengthB) {
					return 1;
				} else if (lengthB > lengthA) {
					return -1;
				} else {
					return 0;
				}
			} else {
				return digitsA.compareTo(digitsB);
			}
		}
	}
	
	public int compare(Object object1, Object object2) {
		return compareStopNo((HashMap)object1, (HashMap)object2);
	}

}
