package com.seltevex.kmb.mobile;

// Moves the map to the selected stop once the map is available
class StreetfullMapCallback implements com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback {

    final StreetfullActivity activity;

    StreetfullMapCallback(StreetfullActivity activity) { this.activity=activity; }

    @Override
    public void onStreetViewPanoramaReady(com.google.android.gms.maps.StreetViewPanorama map) {
        // stopCode is read when the callback fires, not when this object is built.
        map.setPosition(activity.getStopLatLng(activity.stopCode));
    }
}
