/*
 * Orders route maps ascending by their Double "fare" entry, so sorting puts the cheapest routes
 * first; a missing fare throws when it is unboxed.
 */
package com.seltevex.kmb.mobile.direct;

import java.util.Comparator;
import java.util.HashMap;

class FareComparator implements Comparator
{
	final SearchResultActivity activity;
	
	FareComparator(SearchResultActivity activity)
	{
		this.activity = activity;
	}
	
	public int compareFares(HashMap o1, HashMap o2)
	{
		return ((Double)o1.get("fare"))<((Double)o2.get("fare"))? -1: (((Double)o1.get("fare")).doubleValue()==((Double)o2.get("fare")).doubleValue())? 0 : 1;
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareFares((HashMap)o1, (HashMap)o2);
	}
}
