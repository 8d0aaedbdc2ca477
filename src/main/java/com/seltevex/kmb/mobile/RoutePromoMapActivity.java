/*
 * Shows a map centered on a coordinate passed in the intent's "lat" and "lon" extras, then
 * animates to zoom level 15. onCreate requests the map asynchronously and stores the destination.
 * onMapReady keeps the map and moves the camera there. Missing extras default to 0, 0.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class RoutePromoMapActivity extends KmbMapFragmentActivity implements OnMapReadyCallback {

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(destination));
        this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        
    }
     private GoogleMap googleMap = null;
    private SupportMapFragment mapFragment;
    private LatLng destination;

    public void backBtnPress(View v) {
        finish();
    }

    public void userLocationBtnPress(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routepromomap_layout);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        
        // The map callback reads destination, which is set a few lines below.
        mapFragment.getMapAsync(this);
        Intent intent=this.getIntent();
        double latitude=intent.getDoubleExtra("lat", 0);
        double longitude=intent.getDoubleExtra("lon", 0);
        destination=new LatLng(latitude, longitude);
    }
}
