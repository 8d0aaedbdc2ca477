/*
 * On every location fix, refreshes the nearest-stop data of both trips' stop lists. It then calls
 * resolveNearestConflict with both lists, redraws the list and logs the refresh. The Location
 * argument itself is not read here.
 */
package com.seltevex.kmb.mobile.interchange;

import android.location.Location;

import com.seltevex.kmb.mobile.engine.ReportLogger;
import com.seltevex.kmb.mobile.lbs.LocationCallback;

class LocationUpdateHandler implements LocationCallback {
    final InterchangeListActivity activity;

    LocationUpdateHandler(InterchangeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        activity.updateNearestCurrentLocation(activity.firstTripStops);
        activity.updateNearestCurrentLocation(activity.secondTripStops);
        // Runs after both updates so that it sees the state set for each list.
        activity.resolveNearestConflict(activity.firstTripStops, activity.secondTripStops);
        // invalidateViews rebinds the visible rows, so they show the updated stop data.
        activity.interchangeListView.invalidateViews();
        ReportLogger.getInstance().logLocation("InterchangeListActivity.onCreate() LBSManager.onLocationChanged()", "listView invalidated", "");
    }
}
