/*
 * Camera-change handler for the nearby list's map. It logs each position, and on the first change
 * only it marks departure data as loaded and posts one empty message to the activity's handler.
 */
package com.seltevex.kmb.mobile;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class NearByCameraChangeListener implements GoogleMap.OnCameraChangeListener {

	final NearByListActivity activity;

	NearByCameraChangeListener(NearByListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.v("OnCameraChange", "" + cameraPosition);

		// firstLocationUpdate works as a one-shot latch, and NearByLocationListener also sets it,
		// so later camera moves only log.
		if (!activity.firstLocationUpdate) {
			activity.departureDataLoaded = true;
			activity.firstLocationUpdate = true;

			activity.handler.sendMessage(activity.handler.obtainMessage());

		}
	}

}
