package com.seltevex.kmb.mobile.direct;

class MapReadyCallback implements com.google.android.gms.maps.l {
	final ResultDetailImageActivity activity;

	MapReadyCallback(ResultDetailImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.google.android.gms.maps.m map) {
		// Passes getStopLatLng for the activity's current stopCode to the map it receives.
		map.a(activity.getStopLatLng(activity.stopCode));
	}
}
