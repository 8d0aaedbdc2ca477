/*
 * Orders strings by their integer value, so "9" sorts before "10", unlike plain text order.
 */
package com.seltevex.kmb.mobile;

import java.util.Comparator;

class NumericStringComparator implements Comparator{
	final NearByListActivity activity;

	NumericStringComparator(NearByListActivity activity) {
		this.activity = activity;
	}
		
	public int compareNumericStrings(String a, String b){  
		// Leading zeros compare equal, e.g. "07" and "7" give 0; non-numeric text such as "12A"
		// throws NumberFormatException.
		int indexA = Integer.valueOf(a);
		int indexB = Integer.valueOf(b);

		if (indexA > indexB) 
			return +1;
		else if (indexA == indexB)
			return 0;
		else 
			return -1;

	}
	
	public int compare(Object a, Object b){
		return compareNumericStrings((String) a, (String) b);
	}
}
