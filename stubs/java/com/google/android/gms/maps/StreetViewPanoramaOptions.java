// Stand-in for the Google Maps Android API's StreetViewPanoramaOptions: holds the starting position
// for a stand-in StreetViewPanoramaView.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanoramaOptions {
    LatLng position;

    public StreetViewPanoramaOptions() {
    }

    public StreetViewPanoramaOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
