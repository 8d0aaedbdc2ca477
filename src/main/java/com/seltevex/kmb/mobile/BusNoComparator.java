/*
 * Orders route maps by their "busNo" string for sorting a route list. Values led by an ASCII
 * letter compare as plain strings. Values led by a digit compare by their digits as integers, with
 * length breaking a tie.
 */
package com.seltevex.kmb.mobile;

import java.util.Comparator;
import java.util.HashMap;

class BusNoComparator implements Comparator {

	final NumberSearchActivity activity;
	
	BusNoComparator(final NumberSearchActivity activity) {
		this.activity = activity;
	}
	
	public int compareBusNo(HashMap first, HashMap second) {

		String busNoA = (String) first.get("busNo");
		String busNoB = (String) second.get("busNo");
		char firstCharA = busNoA.charAt(0);
		char firstCharB = busNoB.charAt(0);

		// a starts with a letter

		if (((firstCharA >= 'A') && (firstCharA <= 'Z'))
				|| ((firstCharA >= 'a') && (firstCharA <= 'z'))) {
			return busNoA.compareTo(busNoB);
		}
		// a numeric, b alpha
		else if (((firstCharB >= 'A') && (firstCharB <= 'Z'))
				|| ((firstCharA >= 'a') && (firstCharA <= 'z'))) {
			return busNoA.compareTo(busNoB);
		}
		// both numeric
		else {
			// Example: "1A" and "1" both reduce to 1, so the longer "1A" sorts after "1". "2"
			// sorts before "10" because 2 < 10, although "10" would come first as a string.
			int lengthA = busNoA.length();
			int lengthB = busNoB.length();
			String digitsA = busNoA.replaceAll("[A-Z,a-z]", "");
			String digitsB = busNoB.replaceAll("[A-Z,a-z]", "");

			// In this branch a busNo must still parse as an int after its letters are removed, or
			// the sort throws. An empty busNo already throws at charAt(0).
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
	
	/**
	 * Casts both arguments to HashMap, so only lists of maps holding a String "busNo" can be
	 * sorted with this comparator.
	 */
	public int compare(Object object1, Object object2) {
		return compareBusNo((HashMap)object1, (HashMap)object2);
	}
}
