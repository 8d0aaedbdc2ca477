// Stand-in for the Google Maps Android API's StreetViewPanoramaView: a plain coloured view holding
// a stand-in StreetViewPanorama at the options' position (kept across onSaveInstanceState /
// onCreate); the lifecycle calls forwarded to it have nothing else to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanoramaView extends FrameLayout {

    private static final String STATE_LAT = "StreetViewPanoramaView.lat";
    private static final String STATE_LNG = "StreetViewPanoramaView.lng";

    private final StreetViewPanorama panorama;

    public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
        setBackgroundColor(0xFFB8C4CC);
        panorama = new StreetViewPanorama(options != null ? options.position : null);
    }

    public final void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_LAT)) {
            panorama.setPosition(new LatLng(savedInstanceState.getDouble(STATE_LAT),
                    savedInstanceState.getDouble(STATE_LNG)));
        }
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public final void onSaveInstanceState(Bundle outState) {
        LatLng position = panorama.position();
        if (position != null) {
            outState.putDouble(STATE_LAT, position.latitude);
            outState.putDouble(STATE_LNG, position.longitude);
        }
    }
}
