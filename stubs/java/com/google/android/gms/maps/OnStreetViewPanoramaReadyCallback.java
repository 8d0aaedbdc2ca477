// Stand-in for the Google Maps Android API's OnStreetViewPanoramaReadyCallback: told when a
// stand-in Street View panorama is ready.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
