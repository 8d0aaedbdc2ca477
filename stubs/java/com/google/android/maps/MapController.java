// Stand-in for the old Google Maps add-on's MapController: moves a stand-in MapView's centre and
// zoom level (at once, without animation).
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        return mapView.zoom;
    }
}
