package com.seltevex.kmb.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The message content is ignored. Each message feeds one location into onLocationChanged.
 */
class NearByLocationHandler extends Handler {
    
    final NearByListActivity activity;

    NearByLocationHandler(final NearByListActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(final Message msg) {
        // With no map there is no location update, only a log line.
        if(activity.googleMap == null) {
            Log.e("KMB",

                    "onScrollStarted new MapView last location from handler");
        } else {
            Log.e("KMB",
                "onScrollStarted new MapView map center loc from handler");
            final Location lastLoc = new Location("LocationProvider");

            if(lastLoc != null) {
                // When googleMap.getMyLocation() is non-null, the camera target is taken as the current
                // location.
                if(activity.googleMap.getMyLocation() != null) {
                    Log.v("map", "null");
                    final CameraPosition mapLoc = activity.googleMap
                        .getCameraPosition();
                    LatLng latLong = mapLoc.target;
                    lastLoc.setLatitude(latLong.latitude);
                    lastLoc.setLongitude(latLong.longitude);
                    
                    activity.onLocationChanged(lastLoc);
                } else {
                    if (!activity.savedLocationUsed) {
                        // first time only: start from the last saved location
                        // Saved coordinates are strings under "Latitude" and "Longitude" in the
                        // "KMB" prefs. The defaults apply when nothing is saved yet.
                        SharedPreferences p = activity.getSharedPreferences("KMB",
                                Context.MODE_PRIVATE);
                        final String sPreLat = p.getString("Latitude",
                                "22.336281");
                        final String sPreLong = p.getString("Longitude",
                                "114.142681");
                        // A non-numeric saved value throws and is swallowed. Then no location is
                        // delivered and the camera stays put, yet savedLocationUsed is still set
                        // below, so this fallback is not tried again.
                        try {
                            lastLoc.setLatitude(Double.parseDouble(sPreLat));
                            lastLoc.setLongitude(Double.parseDouble(sPreLong));
                            activity.onLocationChanged(lastLoc);
                            // The camera is centred on the saved point at zoom 14.
                            activity.googleMap.animateCamera(
                                    CameraUpdateFactory
                                            .newLatLngZoom(
                                                    new LatLng(
                                                        Double.parseDouble(sPreLat),
                                                        Double.parseDouble(sPreLong)),
                                                    (float) 14.0));

                        } catch(final Exception e) {
                        }
                        // From now on, later messages take the else branch and use the camera
                        // target.
                        activity.savedLocationUsed = true;
                    } else {
                        final CameraPosition mapLoc = activity.googleMap
                                .getCameraPosition();
                        LatLng latLong = mapLoc.target;
                        lastLoc.setLatitude(latLong.latitude);
                        lastLoc.setLongitude(latLong.longitude);
                        activity.onLocationChanged(lastLoc);
                    }
                }
            }
        }
    }
}
