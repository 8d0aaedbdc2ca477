/*
 * List adapter whose row count is totalCount plus sectionCount, and whose rows are all built by
 * the activity. getView chooses a builder by which of the two response arrays are non-empty: both,
 * only the first, or only the second.
 */
package com.seltevex.kmb.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class PassengerNoticeListAdapter extends BaseAdapter
{
    final PassengerNoticeListActivity activity;
	PassengerNoticeListAdapter(PassengerNoticeListActivity activity)
	{
	     this.activity = activity;
	}

	@Override
	public int getCount()
	{
		// Section rows are counted alongside the notice rows.
		return activity.totalCount + activity.sectionCount;
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Header and notice rows differ, so each row is built anew rather than recycled.
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			// This plain item is returned when both responses are empty; otherwise one of the
			// calls below replaces it.
			convertView = activity.inflateListItem(inflater);
			if (activity.firstResponse.length() > 0 && activity.secondResponse.length() > 0)
	        {
				convertView = activity.inflateCombinedList(position, inflater); 
	        }
	        else if (activity.firstResponse.length() > 0)
	        {
	        	convertView = activity.inflateResponse1Only(position, inflater);
	        }
	        else if (activity.secondResponse.length() > 0)
	        {
	        	convertView = activity.inflateMultipleResponses(position, inflater);
            }
        }
		return convertView;
	}
}
