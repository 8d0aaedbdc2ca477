package com.seltevex.kmb.mobile.direct;

import android.widget.CompoundButton;

import com.google.android.gms.maps.model.LatLng;

class LocationToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final ResultDetailImageActivity activity;
	final com.google.android.gms.maps.GoogleMap map;
	final LatLng target;

	LocationToggleListener(ResultDetailImageActivity activity, com.google.android.gms.maps.GoogleMap map, LatLng target) {
		this.activity = activity;
		this.map = map;
		this.target = target;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// When checked, the view moves only if map.getMyLocation() is non-null; otherwise it is left alone.
		// When unchecked, the view always returns to the target set at construction, with the same
		// 15.0F value.
		if (isChecked) {
			map.setMyLocationEnabled(true);
			if (map.getMyLocation() != null) {
				LatLng latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
				map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));
			}

		} else {
			map.setMyLocationEnabled(false);
			map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(target, 15.0F));

		}

	}
}
