/*
 * Maps a seek bar position onto the stops of a two-leg trip. Position 0 zooms out to the
 * activity's center. Each higher value picks one stop, first from firstTripStops and then from
 * secondTripStops, labels it with a name chosen by locale, and moves the camera to it.
 */
package com.seltevex.kmb.mobile.interchange;

import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

class StationSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final InterchangeMapActivity activity;
	
	StationSeekBarListener(InterchangeMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (progress != 0) {
			String stationName;
			HashMap stop;

			// With 5 first-leg stops, progress 1 to 5 picks firstTripStops index 0 to 4, and
			// progress 6 picks secondTripStops index 6 - 5 - 1 = 0.
			if (progress - 1 < activity.firstTripStops.size()) {
				stop = (HashMap) activity.firstTripStops.get(progress - 1);
			} else {
				stop = (HashMap) activity.secondTripStops.get(progress
						- activity.firstTripStops.size() - 1);
			}

			if (activity.countryCode.equals("TW")
					&& activity.languageCode.equals("zh")) {
				stationName = (String) stop.get("stationName");
			} else if (activity.countryCode.equals("HK")
					&& activity.languageCode.equals("zh")) {
				stationName = (String) stop.get("stationName");
			} else if (activity.countryCode.equals("CN")
					&& activity.languageCode.equals("zh")) {
				stationName = (String) stop.get("stationName_cn");
			} else {
				stationName = (String) stop.get("stationName_en");
			}

			// Second-leg stops are numbered one lower than their progress, so with 5 first-leg
			// stops both progress 5 and progress 6 are labelled 5.
			if (progress - 1 >= activity.firstTripStops.size()) {
				activity.stopNameLabel.setText((progress - 1) + " "
						+ stationName);
			} else {
				activity.stopNameLabel.setText(progress + " " + stationName);
			}

			// move the camera to the selected stop
			LatLng stopLatLng = new LatLng((Double) stop
					.get("latitude"), (Double) stop
					.get("longitude"));
			activity.googleMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(stopLatLng, 16f));
		} else {
			activity.stopNameLabel.setText(" ");

			// zoom out to the map center
			activity.googleMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(activity.center,
							11f));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
