// Stand-in for the old Google Maps add-on's MyLocationOverlay: the "my location" and compass layer
// of a stand-in MapView; it only keeps whether each is switched on. Nothing is drawn.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
    protected final Context context;
    protected final MapView mapView;
    private boolean myLocationEnabled;
    private boolean compassEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public boolean enableMyLocation() {
        myLocationEnabled = true;
        return true;
    }

    public void disableMyLocation() {
        myLocationEnabled = false;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public boolean enableCompass() {
        compassEnabled = true;
        return true;
    }

    public void disableCompass() {
        compassEnabled = false;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
