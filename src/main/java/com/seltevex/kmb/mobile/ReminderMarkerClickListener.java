package com.seltevex.kmb.mobile;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Map marker click handler that consumes every click by returning true, so the map's default
 * reaction of centring the camera and showing an info window does not run.
 */
class ReminderMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    ReminderMarkerClickListener(ReminderActivity activity) {
        this.activity = activity;
    }
    final ReminderActivity activity;

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
