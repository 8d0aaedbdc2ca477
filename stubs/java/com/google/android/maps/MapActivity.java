// Stand-in for the old Google Maps add-on's MapActivity: a plain Activity; the screens built on it
// override isRouteDisplayed.
package com.google.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
    protected boolean isRouteDisplayed() {
        return false;
    }
}
