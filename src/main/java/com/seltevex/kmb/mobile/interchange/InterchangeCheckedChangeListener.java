package com.seltevex.kmb.mobile.interchange;

import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * Switches between a close view and the overview around activity.center.
 */
class InterchangeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final InterchangeMapActivity activity;
	
	InterchangeCheckedChangeListener(InterchangeMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked zooms to 16 on the coordinates from b(), but only when b() is not null.
		// Unchecked returns to center at zoom 12.
		if (isChecked) {
			activity.googleMap.a(true);
			if (activity.googleMap.b() != null) {
				LatLng myLatLng = new LatLng(activity.googleMap.b()
						.getLatitude(),
						activity.googleMap.b().getLongitude());
				activity.googleMap.b(CameraUpdateFactory.newLatLngZoom(myLatLng, 16f));
			}
		} else {
			activity.googleMap.a(false);
			activity.googleMap.b(CameraUpdateFactory.newLatLngZoom(activity.center,
					12f));
		}
	}

}
