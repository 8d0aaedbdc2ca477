/*
 * Reacts to a pick in the area gallery by storing the chosen area in selectedArea and rebuilding
 * the first-route gallery from getFirstRoutesInArea. It writes sortedResults, which
 * FirstRouteSelectedListener later indexes by position.
 */
package com.seltevex.kmb.mobile.interchange;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class AreaSelectedListener implements AdapterView.OnItemSelectedListener {

	final SearchInterchangeResultActivity activity;
	
	AreaSelectedListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Log.v("interchangeGallery", "onItemSelected: " + pos);
		// pos indexes activity.areas, whose entries carry the area under "interchange_area".
		HashMap areaResult = (HashMap) activity.areas.get(pos);
		String areaName = (String) areaResult.get("interchange_area");
		activity.selectedArea = areaName;

		// get appropriate first route group
		activity.sortedResults = activity.getFirstRoutesInArea(areaName);
		// set first route gallery
		activity.firstRouteAdapter = new RouteGalleryAdapter(activity, activity,
				activity.sortedResults, true);
		activity.firstRouteGallery.setAdapter(activity.firstRouteAdapter);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		Log.v("interchangeGallery", "onNothingSelected");
	}
	
}
