/*
 * Zoom button handler for the map-refine screen. It jumps the map, without animation, to the
 * activity's current position at zoom 13, and does nothing until both the map and a position
 * exist.
 */
package com.seltevex.kmb.mobile;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;

class MapRefineZoomListener implements View.OnClickListener {

	final MapRefineActivity activity;

	MapRefineZoomListener(MapRefineActivity activity) {
		this.activity = activity;
	}

	
	public void onClick(View view) {
		if (activity.googleMap != null && activity.currentLatLng != null) {
			Log.v("abt", "maptrue");
			activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(activity.currentLatLng,
					13));

		}
	}
}
