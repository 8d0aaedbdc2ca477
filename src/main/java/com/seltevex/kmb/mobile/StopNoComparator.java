/*
 * Comparator for the nearby list that sorts HashMap rows by their "stopNo" string, with compare
 * delegating to compareStopNos.
 */
package com.seltevex.kmb.mobile;

import java.util.Comparator;
import java.util.HashMap;

class StopNoComparator implements Comparator{
	final NearByListActivity activity;

	StopNoComparator(NearByListActivity activity) {
		this.activity = activity;
	}
	
	//Compare StopNo: as text if either starts with a letter, else by number, then by length
	public int compareStopNos(HashMap A, HashMap B){  
		String stopNoA = (String) A.get("stopNo");
		String stopNoB = (String) B.get("stopNo");
		
		// Only the first character decides the mode; codes 65–90 and 97–122 are the ASCII letters.
		int index0A = stopNoA.charAt(0);
		int index0B = stopNoB.charAt(0);
		
		//Compare Character  
		if((index0A >= 65 && index0A <= 90) || (index0A >= 97 && index0A <= 122)){
			return stopNoA.compareTo(stopNoB);
		}else if((index0B >= 65 && index0B <= 90) || (index0B >= 97 && index0B <= 122)){
			// With a letter in either first position, plain text order applies, e.g. "9" against
			// "A12" compares '9' (57) with 'A' (65), so "9" sorts first.
			return stopNoA.compareTo(stopNoB);	
		}
		//Compare number length
		int lengthA = stopNoA.length();
		int lengthB = stopNoB.length();		
		//Compare number
		String digitsA = stopNoA.replaceAll("[A-Z,a-z]", "");
		String digitsB = stopNoB.replaceAll("[A-Z,a-z]", "");				
		int numberA = Integer.parseInt(digitsA);
		int numberB = Integer.parseInt(digitsB);
		
		if(numberA < numberB){
			return -1;
		}else if(numberA > numberB){
			return +1;
		}else{
			// Equal numbers are split by full length, so "12" sorts before both "12A" and "012".
			if(numberA == numberB){
				if(lengthA > lengthB){
					return +1;
				}else if(lengthB > lengthA){
					return -1;
				}else {
					return 0;
				}
			}
		}		
		return digitsA.compareTo(digitsB);
	}
	
	public int compare(Object a, Object b){
		return compareStopNos((HashMap) a, (HashMap) b);
	}
}
