package com.seltevex.kmb.mobile.direct;

class PanoramaReadyCallback implements com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback {
	final ResultDetailImageActivity activity;

	PanoramaReadyCallback(ResultDetailImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStreetViewPanoramaReady(com.google.android.gms.maps.StreetViewPanorama panorama) {
		// Passes getStopLatLng for the activity's current stopCode to the panorama it receives.
		panorama.setPosition(activity.getStopLatLng(activity.stopCode));
	}
}
