// Stand-in for the Google Maps Android API's StreetViewPanorama: keeps the position it is set to;
// shows no imagery.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {
    private LatLng position;

    StreetViewPanorama(LatLng position) {
        this.position = position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    LatLng position() {
        return position;
    }
}
