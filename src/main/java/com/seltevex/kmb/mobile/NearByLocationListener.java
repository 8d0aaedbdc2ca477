package com.seltevex.kmb.mobile;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class NearByLocationListener implements GoogleMap.OnMyLocationChangeListener {

	final NearByListActivity activity;

	NearByLocationListener(NearByListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMyLocationChange(Location location) {
		// dataRequestPending is set true below, so later location fixes are ignored until it is
		// cleared.
		if (!activity.dataRequestPending && activity.googleMap.getMyLocation() != null) {

			double latitude, longitude;
			latitude = activity.googleMap.getMyLocation().getLatitude();
			longitude = activity.googleMap.getMyLocation().getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);

			// Centres on the fix at zoom 14, then posts a message to the handler.
			activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					latLng, 14));

			activity.handler.sendMessage(activity.handler.obtainMessage());

			// As in onResume: the fix reruns the query and fetches departures, whatever the saved
			// location's search and its camera changes before it set.
			activity.firstLocationUpdate = true;
			activity.departureDataLoaded = false;
			activity.dataRequestPending = true;

		}
	}
}
