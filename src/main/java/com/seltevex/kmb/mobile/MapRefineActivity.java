/*
 * Shows a map centred on a district named by the caller, titled as a start or end point by the
 * "type" extra, while tracking the device's network location in the background. onCreate reads the
 * intent extras, hands the back, current-location and OK buttons to listener objects built with
 * this activity, and starts network location updates that keep currentLatLng fresh. When the map
 * is ready, onMapReady keeps the map and zoomToDistrict queries the district's area coordinates,
 * takes their bounding box and moves the camera to its centre. The location updates started in
 * onCreate are removed in onDestroy.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;

import java.util.ArrayList;

public class MapRefineActivity extends KmbMapFragmentActivity implements LocationListener,
		OnMapReadyCallback {
	
	Button backButton = null;
	int selectionIndex = 0;
	int pendingCount = 0;
	/**
	 * District code from the "lastSearchDisID" extra; onMapReady zooms to it, so it must be set
	 * before getMapAsync runs.
	 */
	String lastSearchDistrictId = "";

	Button currentLocationButton = null;
	Button okButton = null;

	LocationManager locationManager = null;
	private SupportMapFragment mapFragment;
	GoogleMap googleMap = null;
	/**
	 * Latest network fix as a map position, or null when no fix is known or a fix could not be
	 * read.
	 */
	LatLng  currentLatLng = null;

	/**
	 * Returns one Location per area row joined to the district, in cursor order; an empty code
	 * returns an empty list without touching the database, and districtCode must not be null
	 * because equals is called on it.
	 */
	private ArrayList loadDistrictLocations(String districtCode)
	{
		ArrayList result = new ArrayList();
		if (!districtCode.equals(""))
		{
			// The code is passed through sqlEscapeString so it is quoted as an SQL string literal
			// rather than joined raw into the query text.
			Cursor dataCursor = DatabaseHelper.getInstance().rawQuery(
					"SELECT da.lat, da.lng FROM kmb_rs_distarea AS da, kmb_areafile AS af " +
					"WHERE af.belonging_district = " + DatabaseUtils.sqlEscapeString(districtCode) + " AND af.area = da.code");
			if (dataCursor != null) {
				dataCursor.moveToFirst();
				// The loop is bounded by getCount and advanced with moveToNext, so an empty result
				// adds nothing and the cursor is still closed below.
				for (int i = 0; i < dataCursor.getCount(); i++) {
					// Coordinates are read as strings and parsed, so a non-numeric value throws
					// NumberFormatException out of this method.
					double lat = Double.valueOf(dataCursor.getString(0));
					double lng = Double.valueOf(dataCursor.getString(1));
					Location pos = new Location("FROM_DISTRICT");
					pos.setLatitude(lat);
					pos.setLongitude(lng);
					result.add(pos);
					dataCursor.moveToNext();	
				}
				dataCursor.close();
			}
		}
		return result;
	}


	/**
	 * Needs googleMap to be set, which is why it is only called from onMapReady.
	 */
	private void zoomToDistrict()
	{
		ArrayList posList = loadDistrictLocations(lastSearchDistrictId);
		Location topLeft = new Location("FROM_TOP_LEFT_COORD");
		// Corners start at opposite extremes so the first point replaces every bound; with no
		// points they stay put and the centre works out to (0, 0).
		topLeft.setLatitude(-90.0);
		topLeft.setLongitude(180.0);
		Location bottomRight = new Location("FROM_BOTTOM_RIGHT_COORD");
		bottomRight.setLatitude(90.0);
		bottomRight.setLongitude(-180.0);
		for (int i = 0; i < posList.size(); i++)
		{
			// Example: two points at latitudes 1.0 and 1.2 leave topLeft at 1.2 and bottomRight at
			// 1.0, so the centre latitude below is 1.2 - 0.2 * 0.5 = 1.1.
			topLeft.setLongitude(Math.min(topLeft.getLongitude(), ((Location)posList.get(i)).getLongitude()));
			topLeft.setLatitude(Math.max(topLeft.getLatitude(), ((Location)posList.get(i)).getLatitude()));
			bottomRight.setLongitude(Math.max(bottomRight.getLongitude(), ((Location)posList.get(i)).getLongitude()));
			bottomRight.setLatitude(Math.min(bottomRight.getLatitude(), ((Location)posList.get(i)).getLatitude()));
		}
		
		// center of the district's bounding box
		double lat = topLeft.getLatitude() - ((topLeft.getLatitude() - bottomRight.getLatitude()) * 0.5);
		double lng = topLeft.getLongitude() + ((bottomRight.getLongitude() - topLeft.getLongitude()) * 0.5);
		
		double latSpan = Math.abs(topLeft.getLatitude() - bottomRight.getLatitude());
		double lngSpan = Math.abs(bottomRight.getLongitude() - topLeft.getLongitude());
		
		LatLng pos = new LatLng(lat, lng);
		
		// The zoom is fixed at 13 whatever the size of the bounding box; moveCamera jumps without
		// animation.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 13));
	}

	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		zoomToDistrict();
	}	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_map_refine);
		
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);
		
		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle_MR);
		Intent intent = getIntent();
		// A missing "type" extra defaults to 0 and so shows the start point title; any other value
		// shows the end point title.
		int type = intent.getIntExtra("type",0);
		if(type==0)
			tvTitle.setText(R.string.startPoint);
		else
			tvTitle.setText(R.string.endPoint);
		
		
		backButton = (Button) this.findViewById(R.id.btnBack_MR);		
		
		currentLocationButton = (Button) this.findViewById(R.id.btnCurrentLocation_MR);
		okButton = (Button) this.findViewById(R.id.btnOK_MR);
		
		okButton.setOnClickListener(new MapRefineConfirmListener(this));
		currentLocationButton.setOnClickListener(new MapRefineZoomListener(this));
		backButton.setOnClickListener(new MapRefineCancelListener(this));
		
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Updates arrive at most every 500 ms and only after a move of 1 m or more; each one goes
		// to onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 1, this);
		Location lastLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		try
		{
			// getLastKnownLocation can return null, in which case the call on lastLoc throws and
			// the catch leaves currentLatLng null.
			currentLatLng = new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude());
		}
		catch (Exception e)
		{
			currentLatLng = null;
		}
		
		
		
		lastSearchDistrictId = intent.getStringExtra("lastSearchDisID");
		// After lastSearchDistrictId is set, since onMapReady centres on that district.
		mapFragment.getMapAsync(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the updates registered in onCreate so this activity is no longer called back after
		// it is destroyed.
		locationManager.removeUpdates(this);

	}
	@Override
	public void onLocationChanged(Location location) {
		try
		{
			// A null location throws here and is caught, clearing currentLatLng rather than
			// keeping an old position.
			currentLatLng = new LatLng(  location.getLatitude(), location.getLongitude());
		}
		catch (Exception e)
		{
			currentLatLng = null;
		}
			
			
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
