// Stand-in for the Google Maps Android API's GoogleMap: keeps markers, camera, my-location layer
// state and listeners so the caller's map logic runs; draws nothing. The camera change listener is
// told (on the main looper) after each camera move; the my-location layer follows the device's
// LocationManager; a tap on the stand-in view is turned into a marker or map click.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationListener locationListener;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        // no animation: the camera lands at once
        applyCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
            myLocation = null;
        }
    }

    /** The my-location layer's latest fix, or null while the layer is off or has no fix. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    private void applyCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(2f, Math.min(21f, update.zoom));
        camera = new CameraPosition(target, zoom);
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    private void startLocationUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                    myLocation = last;
                }
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or provider: the layer stays without a fix
        }
    }

    private void stopLocationUpdates() {
        if (locationListener == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(locationListener);
        }
        locationListener = null;
    }

    /** Called by the stand-in map view when it goes away. */
    void release() {
        stopLocationUpdates();
    }

    /**
     * A tap at (x, y) on a stand-in map view of the given size (pixels, density in px per dp): the
     * nearest marker within 24 dp gets a marker click (unhandled: the camera moves to it), else
     * the map click listener gets the point under the finger (Web Mercator, 256 dp tiles).
     */
    void onTap(float x, float y, int width, int height, float density) {
        double scale = 256.0 * Math.pow(2, camera.zoom) * density;
        double centreX = mercatorX(camera.target.longitude) * scale;
        double centreY = mercatorY(camera.target.latitude) * scale;
        double tapX = centreX + (x - width / 2.0);
        double tapY = centreY + (y - height / 2.0);

        Marker nearest = null;
        double best = 24 * density;
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            double d = Math.hypot(mercatorX(p.longitude) * scale - tapX, mercatorY(p.latitude) * scale - tapY);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        if (nearest != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(nearest)) {
                animateCamera(CameraUpdateFactory.newLatLng(nearest.getPosition()));
            }
        } else if (mapClickListener != null) {
            double lng = tapX / scale * 360.0 - 180.0;
            double n = Math.PI * (1 - 2 * tapY / scale);
            double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
            mapClickListener.onMapClick(new LatLng(lat, lng));
        }
    }

    private static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
