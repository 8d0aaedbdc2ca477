package com.seltevex.kmb.mobile.direct;

import android.widget.CompoundButton;

import com.google.android.gms.maps.model.LatLng;

class LocationToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final ResultDetailImageActivity activity;
	final com.google.android.gms.maps.c map;
	final LatLng target;

	LocationToggleListener(ResultDetailImageActivity activity, com.google.android.gms.maps.c map, LatLng target) {
		this.activity = activity;
		this.map = map;
		this.target = target;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// When checked, the view moves only if map.b() is non-null; otherwise it is left alone.
		// When unchecked, the view always returns to the target set at construction, with the same
		// 15.0F value.
		if (isChecked) {
			map.a(true);
			if (map.b() != null) {
				LatLng latLng = new LatLng(map.b().getLatitude(), map.b().getLongitude());
				map.b(com.google.android.gms.maps.b.a(latLng, 15.0F));
			}

		} else {
			map.a(false);
			map.b(com.google.android.gms.maps.b.a(target, 15.0F));

		}

	}
}
