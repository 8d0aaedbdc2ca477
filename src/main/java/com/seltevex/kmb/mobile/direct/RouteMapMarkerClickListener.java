package com.seltevex.kmb.mobile.direct;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Takes no action on any marker tap.
 */
class RouteMapMarkerClickListener implements
GoogleMap.OnMarkerClickListener {
	final RouteMapActivity owner;

	RouteMapMarkerClickListener(RouteMapActivity instance) {
		this.owner = instance;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// consume the click so no default marker behaviour runs
		return true;
	}
}
