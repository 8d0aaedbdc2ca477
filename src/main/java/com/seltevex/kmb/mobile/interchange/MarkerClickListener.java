/*
 * Consumes every marker tap by returning true, so the map's default camera move and info window do
 * not run.
 */
package com.seltevex.kmb.mobile.interchange;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

	final InterchangeMapActivity activity;
	
	MarkerClickListener(InterchangeMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		return true;
	}

}
