// Stand-in for the Google Maps Android API's Marker: a marker kept by a stand-in GoogleMap, holding
// the position and icon it was added with; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    final LatLng position;
    final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
