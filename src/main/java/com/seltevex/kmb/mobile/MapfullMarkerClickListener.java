/*
 * Marker click handler for the full map screen; returning true consumes the click, so the map's
 * default centring and info window do not happen.
 */
package com.seltevex.kmb.mobile;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MapfullMarkerClickListener implements GoogleMap.OnMarkerClickListener  {

	final MapfullActivity activity;

	MapfullMarkerClickListener(MapfullActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return true;
	}
}
