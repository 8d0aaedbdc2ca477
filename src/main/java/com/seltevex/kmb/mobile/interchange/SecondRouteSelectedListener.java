/*
 * Handles a pick in the second-route gallery. It stores the chosen route number, then scans the
 * full results list for an entry that matches the selected area, first route and second route, and
 * shows that entry's stop counts in three labels. It depends on the area and first-route listeners
 * having set selectedArea and selectedFirstRoute, and on filteredResults being the list behind the
 * second-route adapter.
 */
package com.seltevex.kmb.mobile.interchange;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class SecondRouteSelectedListener implements AdapterView.OnItemSelectedListener {

	final SearchInterchangeResultActivity activity;
	
	SecondRouteSelectedListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Log.v("firstGallery", "onItemSelected: " + pos);
		HashMap secondRouteResult = (HashMap) activity.filteredResults
				.get(pos);
		activity.selectedSecondRoute = (String) secondRouteResult
				.get("second_route_no");

		int numberOfInterchanges = 0;
		int interchangeStop1 = 0;
		int interchangeStop2 = 0;
		// didAdd turns false after the first match, so later matches are skipped and the first
		// match in results wins, although the loop still runs to the end.
		boolean didAdd = true;

		for (int i = 0; i < activity.results.size(); i++) {

			HashMap interchangeResult = (HashMap) activity.results
					.get(i);

			String area = (String) interchangeResult
					.get("interchange_area");
			String first = (String) interchangeResult
					.get("first_route_no");
			String second = (String) interchangeResult
					.get("second_route_no");

			// take the first result matching the selected area and routes
			if (area.equals(activity.selectedArea)
					&& first.equals(activity.selectedFirstRoute)
					&& second.equals(activity.selectedSecondRoute)
					&& didAdd) {

				interchangeStop1 = (Integer) interchangeResult
						.get("firstStop");
				interchangeStop2 = (Integer) interchangeResult
						.get("secondStop");
				numberOfInterchanges = (Integer) interchangeResult
						.get("totalStop");

				didAdd = false;

			}

		}

		// With no match, all three labels show 0.
		activity.interchangeCountLabel.setText(numberOfInterchanges + "");
		activity.firstRouteCountLabel.setText(interchangeStop1 + "");
		activity.secondRouteCountLabel.setText(interchangeStop2 + "");
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}
	
}
