/*
 * Handles a pick in the first-route gallery. It reads the route number at that position from
 * sortedResults, stores it as selectedFirstRoute, and rebuilds the second-route gallery from
 * getSecondRoutes for the selected area and route. It relies on AreaSelectedListener having set
 * selectedArea and sortedResults, and it leaves filteredResults for SecondRouteSelectedListener to
 * index.
 */
package com.seltevex.kmb.mobile.interchange;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class FirstRouteSelectedListener implements AdapterView.OnItemSelectedListener {

	final SearchInterchangeResultActivity activity;
	
	FirstRouteSelectedListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Log.v("firstGallery", "onItemSelected: " + pos);
		HashMap firstRouteResult = (HashMap) activity.sortedResults
				.get(pos);
		String firstRouteName = (String) firstRouteResult
				.get("first_route_no");
		activity.selectedFirstRoute = firstRouteName;

		// get appropriate second route group
		activity.filteredResults = activity.getSecondRoutes(
				activity.selectedArea, activity.selectedFirstRoute);

		// set second route gallery
		activity.secondRouteAdapter = new RouteGalleryAdapter(activity,
				activity, activity.filteredResults, false);
		activity.secondRouteGallery.setAdapter(activity.secondRouteAdapter);

	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

}
