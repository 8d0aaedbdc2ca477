package com.seltevex.kmb.mobile.engine;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/** The user's location (and compass) layer of the nearby map screen's MapView. */
public class UserLocationOverlay extends MyLocationOverlay {

	public UserLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}

	/** Starts following the user's location. */
	public void startUpdates() {
		enableMyLocation();
	}
}
