package com.seltevex.kmb.mobile;

// Moves the map to the selected stop once the map is available
class StreetfullMapCallback implements com.google.android.gms.maps.l {

    final StreetfullActivity activity;

    StreetfullMapCallback(StreetfullActivity activity) { this.activity=activity; }

    @Override
    public void a(com.google.android.gms.maps.m map) {
        // stopCode is read when the callback fires, not when this object is built.
        map.a(activity.getStopLatLng(activity.stopCode));
    }
}
