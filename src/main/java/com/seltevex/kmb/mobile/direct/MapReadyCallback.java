package com.seltevex.kmb.mobile.direct;

class MapReadyCallback implements com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback {
	final ResultDetailImageActivity activity;

	MapReadyCallback(ResultDetailImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStreetViewPanoramaReady(com.google.android.gms.maps.StreetViewPanorama map) {
		// Passes getStopLatLng for the activity's current stopCode to the map it receives.
		map.setPosition(activity.getStopLatLng(activity.stopCode));
	}
}
