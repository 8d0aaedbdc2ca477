/*
 * Handles the message sent after routes load. It installs a fresh adapter over routeList, hides
 * the progress bar and, when routesExtra is set, narrows the shown data once to the listed routes.
 * routesExtra holds comma-separated busNo:bound entries, each optionally followed by a start and
 * an end stop code. It is cleared afterwards, so later messages show every route.
 */
package com.seltevex.kmb.mobile;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

class NumberSearchHandler extends Handler {

	final NumberSearchActivity activity;
	
	NumberSearchHandler(final NumberSearchActivity activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		int i = 0;
		int j = 0;
		activity.routeAdapter = new NumberSearchAdapter(activity, activity, activity.routeList);

		activity.routeListView.setAdapter(activity.routeAdapter);
		activity.progressBar.setVisibility(View.GONE);

		if (activity.routesExtra != null) {
			if (activity.routeList.size() > 0) {
				String[] routesArr = activity.routesExtra.split(",");
				ArrayList<HashMap> filteredList = new ArrayList<HashMap>();
				for (i = 0; i < activity.routeList.size(); i++) {
					HashMap r = (HashMap) activity.routeList
							.get(i);
					for (j = 0; j < routesArr.length; j++) {
						// Each entry needs at least busNo and bound, or entryParts[1] throws.
						String[] entryParts = routesArr[j].split(":");
						// Each entry needs at least a busNo and a bound; an entry without a colon
						// throws on entryParts[1].
						if (((String) r.get("busNo")).equals(entryParts[0])
								&& ((String) r.get("bound"))
										.equals(entryParts[1])) {
							// Matches are cloned so the added stop codes stay out of the shared
							// routeList maps. For example, "5C:2:A:B" matches busNo "5C" with
							// bound "2" and adds startStopCode A and endStopCode B. break keeps
							// one copy per route.
							HashMap routeCopy = (HashMap<String, String>) r.clone();
							if (entryParts.length >= 4) {
								routeCopy.put("startStopCode", entryParts[2]);
								routeCopy.put("endStopCode", entryParts[3]);
							}
							filteredList.add(routeCopy);
							break;
						}
					}

				}
				activity.routeAdapter.setData(filteredList);
				activity.routeAdapter.notifyDataSetChanged();
			}
			activity.routesExtra = null;
		}
	}

}
