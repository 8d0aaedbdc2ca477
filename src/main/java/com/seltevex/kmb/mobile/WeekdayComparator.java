/*
 * Sorts the get-off screen's weekday indices in ascending numeric order, e.g. [3, 1, 5] becomes
 * [1, 3, 5].
 */
package com.seltevex.kmb.mobile;

import java.util.Comparator;

class WeekdayComparator implements Comparator{

	final GetOffSettingActivity activity;
	
	WeekdayComparator(GetOffSettingActivity activity) {
		this.activity = activity;
	}

	
	public int compareIntegers(Integer A, Integer B){  
		if (A > B) {           
			return +1;      
		} else if (A < B) {          
			return -1;      
		} else {          
			return 0;      
		}
	}
	
	public int compare(Object a, Object b){
		return compareIntegers((Integer) a, (Integer) b);
	}
}
