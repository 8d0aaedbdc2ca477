/*
 * Returning true consumes every marker click, so the map skips its default handling, such as
 * opening the info window.
 */
package com.seltevex.kmb.mobile.direct;

class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
	final ResultDetailImageActivity activity;

	MarkerClickListener(ResultDetailImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
		return true;
	}

}
