/*
 * Orders route maps ascending by their Integer "count" entry, so sorting puts routes with fewer
 * stops first; a missing entry throws when it is unboxed.
 */
package com.seltevex.kmb.mobile.direct;

import java.util.Comparator;
import java.util.HashMap;

class CountComparator implements Comparator
{
	final SearchResultActivity activity;

	CountComparator(SearchResultActivity activity)
	{
		this.activity = activity;
	}
	
	public int compareCounts(HashMap o1, HashMap o2)
	{
		return ((Integer)o1.get("count"))<((Integer)o2.get("count"))? -1: (((Integer)o1.get("count")).intValue()==((Integer)o2.get("count")).intValue())? 0 : 1;
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareCounts((HashMap)o1, (HashMap)o2);
	}
}
