/*
 * Shows one bus stop on a map. onCreate reads the "stop_code" extra, takes the shared database
 * helper and requests the map; onMapReady then looks up the stop's stored coordinates, converts
 * them to degrees, drops a pin there, animates the camera to zoom 15 and hands marker clicks to a
 * listener built with this activity.
 */
package com.seltevex.kmb.mobile;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;

public class MapfullActivity  extends FragmentActivity implements OnMapReadyCallback{
	private SupportMapFragment mapFragment;
	private DatabaseHelper dbHelper;
	private String stopCode;
	
	private GoogleMap googleMap = null;
	
	
	
	/**
	 * Reads the lat and lng columns of the matching stop row; the do-while reads the first row
	 * before checking anything, so the stop code must exist in the table for getDouble to succeed.
	 */
	private LatLng findStopLocation(String stopCode)
	{
		Cursor stopcursor = dbHelper.rawQuery("select * from kmb_rs_stopinfo WHERE stop_code = "+DatabaseUtils.sqlEscapeString(stopCode)+" limit 1 ");
		stopcursor.moveToFirst();
		double stopLng;
		double stopLat;
		do {
			stopLng = stopcursor.getDouble(stopcursor.getColumnIndex("lng"));
			stopLat = stopcursor.getDouble(stopcursor.getColumnIndex("lat"));
		} while (stopcursor.moveToNext());
		stopcursor.close();
		
		// stored coordinates are scaled and offset; convert them back to degrees
		double lat = (stopLat - 29.0) / 17.0;
		// Example: stored values lat 46 and lng 36 give (46 - 29) / 17 = 1.0 and (36 - 23) / 13 =
		// 1.0.
		double lng = (stopLng - 23.0) / 13.0;
		return new LatLng(lat, lng);
	}
	
	
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		LatLng pos = findStopLocation(stopCode);
		
		this.googleMap.addMarker(new MarkerOptions().position(pos)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
		this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
		
		this.googleMap.setOnMarkerClickListener(new MapfullMarkerClickListener(this));
		
	}
		
	
	
		
	/**
	 * Takes a View so it can be wired as a layout onClick handler; it just closes the screen.
	 */
	public void mapzoomPress(View v)
	{
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map_full);
		
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);
		mapFragment.getMapAsync(this);
		
		
		Bundle b = this.getIntent().getExtras();
		stopCode = b.getString("stop_code");		
		dbHelper = DatabaseHelper.getInstance();
		
	}
	
}
