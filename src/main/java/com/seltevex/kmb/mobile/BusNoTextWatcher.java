/*
 * Re-filters the number-search routes each time the search text changes and hands the matches to
 * the route adapter. The activity's filterMode picks the routes that qualify: 1 those with
 * "isAirline" set, 2 "isSpecial", 3 "isNight", 4 favourites, and any other value all routes. A
 * route's "busNo" must also start with the trimmed text in lower or upper case, so "e2" matches
 * "E21". routeList itself is never changed; only the adapter's data is replaced, so clearing the
 * text brings back every route of the mode.
 */
package com.seltevex.kmb.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class BusNoTextWatcher implements TextWatcher {

	final NumberSearchActivity activity;
	
	BusNoTextWatcher(final NumberSearchActivity activity) {
		this.activity = activity;
	}
	
	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing is filtered until routes have loaded and the adapter exists.
		if (activity.routeList.size() > 0) {
			if (activity.routeAdapter != null) {
				ArrayList<HashMap> filteredList = new ArrayList<HashMap>();
				String filter = activity.searchEditText.getText().toString().trim();
				for (int i = 0; i < activity.routeList.size(); i++) {
					HashMap<String, String> r = (HashMap<String, String>) activity.routeList
							.get(i);
				
					if (activity.filterMode == 1) {
						// Flags are compared with the string "1", so each route map must carry the
						// flag key for the active mode, or equals throws on null.
						if (r.get("isAirline").equals("1")) {
							if (((String) r.get("busNo")).startsWith(filter
									.toLowerCase())
									|| ((String) r.get("busNo")).startsWith(filter
											.toUpperCase())) {
								filteredList.add(r);
							}
						}
					} else {
						if (activity.filterMode == 2) {
							if (r.get("isSpecial").equals("1")) {
								if (((String) r.get("busNo")).startsWith(filter
										.toLowerCase())
										|| ((String) r.get("busNo"))
												.startsWith(filter.toUpperCase())) {
									filteredList.add(r);
								}
							}
						} else {
							if (activity.filterMode == 3) {
								if (r.get("isNight").equals("1")) {
									if (((String) r.get("busNo"))
											.startsWith(filter.toString()
													.toLowerCase())
											|| ((String) r.get("busNo"))
													.startsWith(filter
															.toUpperCase())) {
										filteredList.add(r);
									}
								}
							} else {
								if (activity.filterMode == 4) {
									// A route qualifies when its busNo equals some favRoutes entry
									// and starts with the search text. break stops after the first
									// such entry, so a route is added at most once.
									for (int j = 0; j < activity.favRoutes.size(); j++) {
										if (((String) r.get("busNo"))
												.equals(activity.favRoutes
														.get(j))) {
											
											if (((String) r.get("busNo")).startsWith(activity.searchEditText
													.getText().toString().toLowerCase())
													|| ((String) r.get("busNo"))
															.startsWith(activity.searchEditText.getText()
																	.toString().toUpperCase())) {
												filteredList.add(r);
												Log.v("sort2", "("
														+ r.get("busNo") + ")");
												break;
											}
										}
									}

								} else {
									if (((String) r.get("busNo")).startsWith(filter
											.toLowerCase())
											|| ((String) r.get("busNo"))
													.startsWith(filter.toUpperCase())) {
										filteredList.add(r);
									}
								}
							}
						}
					}
				}
				// Replaces only the adapter's list. notifyDataSetChanged then makes the ListView
				// redraw from it.
				activity.routeAdapter.setData(filteredList);
				activity.routeAdapter.notifyDataSetChanged();
			}
		}
	}
}
