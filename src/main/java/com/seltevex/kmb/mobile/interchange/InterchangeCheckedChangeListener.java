/*
 * Turns the map's my-location layer on or off from a compound button and moves the camera to
 * match, using the googleMap and center fields of the activity.
 */
package com.seltevex.kmb.mobile.interchange;

import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class InterchangeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final InterchangeMapActivity activity;
	
	InterchangeCheckedChangeListener(InterchangeMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked zooms to 16 on the coordinates from getMyLocation(), but only when it is not null.
		// Unchecked returns to center at zoom 12.
		if (isChecked) {
			// The layer is enabled before getMyLocation is read because that value comes from the
			// layer.
			activity.googleMap.setMyLocationEnabled(true);
			// getMyLocation stays null until a fix is known, so checking the button with no fix
			// turns the layer on but leaves the camera where it is.
			if (activity.googleMap.getMyLocation() != null) {
				LatLng myLatLng = new LatLng(activity.googleMap.getMyLocation()
						.getLatitude(),
						activity.googleMap.getMyLocation().getLongitude());
				activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16f));
			}
		} else {
			activity.googleMap.setMyLocationEnabled(false);
			activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(activity.center,
					12f));
		}
	}

}
