/*
 * On each location callback, recomputes the nearest stop in both the full and the short stop
 * lists. It then forces the visible rows to rebind, so the adapter moves the nearest-stop
 * highlight, and logs the refresh.
 */
package com.seltevex.kmb.mobile.direct;

import android.location.Location;

import com.seltevex.kmb.mobile.engine.ReportLogger;
import com.seltevex.kmb.mobile.lbs.LocationCallback;

class LocationRefreshListener implements LocationCallback {
	
	final ResultListActivity activity;
	
	LocationRefreshListener(ResultListActivity parent)
	{
		activity = parent;
	}

	public void onLocation(Location location) {
		
		activity.updateNearest(activity.stopList);
		activity.updateNearest(activity.shortStopList);
		activity.listView.invalidateViews();
		ReportLogger.getInstance().logLocation("ResultListActivity.onCreate() LBSManager.onLocationChanged()", "listView invalidated","");
		
	}

}
