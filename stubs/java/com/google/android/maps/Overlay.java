// Stand-in for the old Google Maps add-on's Overlay: the base of the layers a stand-in MapView
// keeps in its overlay list; nothing is drawn.
package com.google.android.maps;

public abstract class Overlay {
    protected Overlay() {
    }
}
