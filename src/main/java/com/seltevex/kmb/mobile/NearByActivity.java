/*
 * Shows one bus route's stops on a map and, from the device's position or the map centre, lists
 * the routes that stop nearby. onCreate reads the route number, bound and localized name from the
 * launching intent and queues a "DETAIL" query, while the first location fix after onResume, and
 * each finger lift on the map, queue a "LIST" query over a small box around that point. Both
 * arrive asynchronously in onSuccess, which fills the route list or rebuilds the stop overlays.
 * Tapping a listed route loads that route's stops and slides in the info panel, and tapping the
 * panel opens P2PResultActivityGroup for the selected route and bound.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.HeadingMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NearByActivity extends KmbMapActivity implements LocationListener, View.OnTouchListener, AdapterView.OnItemClickListener, com.seltevex.kmb.mobile.engine.DatabaseListener{

	private MapView mapView;

	private LocationManager locationManager;

	private NearByRouteAdapter stopAdapter;

	private com.seltevex.kmb.mobile.engine.DatabaseHelper database;

	/**
	 * Draws the user's position; showStops re-adds it first each time it rebuilds the overlay
	 * list, so the marker survives a route change.
	 */
	private com.seltevex.kmb.mobile.engine.UserLocationOverlay myLocationOverlay;

	private MapController mapController;

	private List overlayItems;

	private List overlays;

	private ViewGroup busStopPanel;

	private Animation slideInAnimation, slideOutUpAnimation,slideUpAnimation, slideOutDownAnimation;
	
	private Button esleButton;

	private TextView stopLabel;

	private TextView busNameLabel;

	/**
	 * Route number and bound of the route on screen, first taken from the intent in onCreate and
	 * replaced in onItemClick; nearby_busStopBGPress passes them on.
	 */
	private String  routeNo;

	private String bound;
	
	/**
	 * Limits the nearby-route query to one location fix; onResume sets it back to true, so each
	 * return to the screen queries once more.
	 */
	private boolean firstFix;
	
	/**
	 * Country and language of the device locale; onCreate and onItemClick use them to pick which
	 * name column to show.
	 */
	private String country;
	
	private String language;
	
	private HeadingMapView headingMapView;

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Clears the map overlays, re-adds the user marker, then adds one StopOverlay per stop with a
	 * single item whose title is its sequence number and whose snippet is its stopStatus value.
	 */
	private void showStops(ArrayList busNoList) {
		overlayItems.clear();
		overlayItems.add(myLocationOverlay);
		int maxLatitude = 0;
		int minLatitude = 0;
		int minLongtitude = 0;
		int maxLongtitude = 0;
		for (int i = 0; i < busNoList.size(); i++) {
			HashMap stopItem = (HashMap) busNoList.get(i);
			Drawable stopIcon = this.getResources().getDrawable(R.drawable.nearby_busstop);
			com.seltevex.kmb.mobile.engine.StopOverlay stopOverlay = new com.seltevex.kmb.mobile.engine.StopOverlay(this, stopIcon);
			// Degrees become integer microdegrees for GeoPoint, so a latitude of 22.3 becomes
			// 22300000.
			int latitude = (int) ((Double) stopItem.get("latitude") * 1E6);
			int longtitude = (int) ((Double) stopItem.get("longitude") * 1E6);
			GeoPoint point = new GeoPoint(latitude, longtitude);

			stopOverlay.addItem(new OverlayItem(point, "" + (Integer) stopItem.get("stop_seq"), "" + stopItem.get("stopStatus")));
			overlayItems.add(stopOverlay);

			// Zero means a bound is not set yet, so the first stop's position seeds all four
			// before the max and min updates.
			if (maxLatitude == 0)
				maxLatitude = latitude;
			if (minLatitude == 0)
				minLatitude = latitude;
			if (minLongtitude == 0)
				minLongtitude = longtitude;
			if (maxLongtitude == 0)
				maxLongtitude = longtitude;
			maxLatitude = Math.max(maxLatitude, latitude);
			maxLongtitude = Math.max(maxLongtitude, longtitude);
			minLatitude = Math.min(minLatitude, latitude);
			minLongtitude = Math.min(minLongtitude, longtitude);
		}
	}

	@Override
	public final void onFailure() {

	}

	@Override
	public final void onSuccess(com.seltevex.kmb.mobile.engine.QueryResult result) {
		// The query kind ("LIST" or "DETAIL") travels in the result's error field.
		if (result.error.equals("LIST")) {
			ArrayList routeList = new ArrayList();
			Cursor cursor = result.cursor;
			if (cursor != null) {
				if (cursor.isClosed() == false) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						HashMap hm = new HashMap();
						hm.put("stopNo",	cursor.getString(cursor.getColumnIndex("route_no")));
						hm.put("stopName", cursor.getString(cursor.getColumnIndex("destination_chi")));
						hm.put("stopName_cn", cursor.getString(cursor.getColumnIndex("destination_cn")));
						hm.put("stopName_en", cursor.getString(cursor.getColumnIndex("destination")));
						hm.put("bound", cursor.getString(cursor.getColumnIndex("bound")));
						routeList.add(hm);
						cursor.moveToNext();
					}
					cursor.close();

					// The first result creates the adapter and registers this activity for list
					// taps; later results are sorted with NearByRouteComparator and swapped into
					// the same adapter.
					if (stopAdapter == null) {
						stopAdapter = new NearByRouteAdapter(this, this,routeList);
						ListView routeListView = (ListView) findViewById(R.id.nearbyRouteListView);
						routeListView.setAdapter(stopAdapter);
						routeListView.setOnItemClickListener(this);
						
					} else {
						NearByRouteComparator comparator = new NearByRouteComparator(this);
						try {
							Collections.sort(routeList, comparator);
						} catch (Exception e) {
							e.toString();
						}
						stopAdapter.setRoutes(routeList);
						stopAdapter.notifyDataSetChanged();
					}
					routeList.size();
				}
			}
		}

		// For a "DETAIL" result, stops are numbered from 1 in cursor order, which follows stop_seq
		// because both DETAIL queries sort by it.
		if (result.error.equals("DETAIL")) {
			ArrayList busNoList = new ArrayList();
			Cursor cursor = result.cursor;
			if (cursor != null) {
				cursor.moveToFirst();
				int seq = 1;
				for (int i = 0; i < cursor.getCount(); i++) {
					HashMap hm = new HashMap();
					hm.put("stop_name_chi", cursor.getString(cursor.getColumnIndex("stop_name_chi")));
					hm.put("stop_name", cursor.getString(cursor.getColumnIndex("stop_name")));
					hm.put("stop_name_cn", cursor.getString(cursor.getColumnIndex("stop_name_cn")));
					hm.put("stop_code", cursor.getString(cursor.getColumnIndex("stop_code")));
					hm.put("route_no", cursor.getString(cursor.getColumnIndex("route_no")));
					hm.put("bound", cursor.getString(cursor.getColumnIndex("bound")));
					double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
					double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
					hm.put("stop_seq", seq);
					// Stored coordinates are encoded; convert them back to degrees
					hm.put("longitude", (lng - 23) / 13);
					// For example, a stored lat of 408.1 gives (408.1 - 29) / 17 = 22.3, and a
					// stored lng of 1507.21 gives (1507.21 - 23) / 13 = 114.17.
					hm.put("latitude", (lat - 29) / 17);
					busNoList.add(hm);
					seq++; 
					cursor.moveToNext();
				}
				cursor.close();
				showStops(busNoList);
			}
		}
	}
	
	/**
	 * Sets the GPSError_Nearby flag in the "KMB" preferences; once it is true, onProviderDisabled
	 * no longer shows its GPS dialog.
	 */
	public final void disableGpsWarning()
	{
		 SharedPreferences settings = getSharedPreferences("KMB", MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean("GPSError_Nearby", true);
	     editor.commit();
	}
	
	public void backBtnPress(View v) {
		finish();
	}
	
	protected boolean isLocationDisplayed() {
		return myLocationOverlay.isMyLocationEnabled();
	}

	/**
	 * MapActivity subclasses must report this; the screen draws stop markers but no route line.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Opens P2PResultActivityGroup for the current routeNo and bound, passing them both as intent
	 * extras and through the static RouteSelection fields.
	 */
	public void nearby_busStopBGPress(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, P2PResultActivityGroup.class);
		Bundle bundle = new Bundle();
		bundle.putString("routeno", routeNo);
		bundle.putString("bound", bound);
		intent.putExtras(bundle);
		// The RouteSelection fields must be set before refresh() is called.
		com.seltevex.kmb.mobile.engine.RouteSelection.routeNo = routeNo;
		com.seltevex.kmb.mobile.engine.RouteSelection.bound = bound;
		com.seltevex.kmb.mobile.engine.RouteSelection.refresh();
		startActivity(intent);
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nearby_layout);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setOnTouchListener(this);
		headingMapView = (HeadingMapView) findViewById(R.id.headingMapViewGroup);
		busStopPanel = (ViewGroup) findViewById(R.id.nearby_busStopBG);
		esleButton = (Button) findViewById(R.id.showEsleBtn);
		stopLabel = (TextView) findViewById(R.id.nearby_busStopLabel);
		busNameLabel = (TextView) findViewById(R.id.nearby_busNameLabel);
		
		firstFix = true;
		
		// Read once here, so a locale change while this activity lives does not alter which name
		// column is shown.
		country = this.getResources().getConfiguration().locale.getCountry();
		language = this.getResources().getConfiguration().locale.getLanguage();
		
		database = com.seltevex.kmb.mobile.engine.DatabaseHelper.getInstance();
        overlayItems = mapView.getOverlays();
		overlays = mapView.getOverlays();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mapController = mapView.getController();
		myLocationOverlay = new com.seltevex.kmb.mobile.engine.UserLocationOverlay(this, mapView);
		myLocationOverlay.startUpdates();

		overlays.add(myLocationOverlay);
		
		// Each animation takes 500 ms: slideIn moves a view from one of its own heights above into
		// place, slideUp from one height below, and the two slide-outs move it one height up or
		// down.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setDuration(500);
		slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideUpAnimation.setDuration(500);
		slideOutUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		slideOutUpAnimation.setDuration(500);
		slideOutDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slideOutDownAnimation.setDuration(500);
		Bundle bundle = getIntent().getExtras();
		String stopName = "";
		// Chinese in Taiwan or Hong Kong uses the traditional name, Chinese in mainland China uses
		// stopName_cn, and every other locale uses stopName_en; the same mapping appears in
		// onItemClick.
		if (country.equals("TW") && language.equals("zh")) {
			stopName = bundle.getString("stopName");
		}
		else if (country.equals("HK") && language.equals("zh"))
		{
			stopName = bundle.getString("stopName");
		}
		else if (country.equals("CN") && language.equals("zh"))
		{
			stopName = bundle.getString("stopName_cn");
		}
		else
		{
			stopName = bundle.getString("stopName_en");
		}
		routeNo = bundle.getString("routeno");
		
		bound = bundle.getString("bound");
		stopLabel.setText(routeNo);
		busNameLabel.setText(stopName);

        // The route number and bound are escaped before they go into the quoted literals; the
        // result returns as a "DETAIL" query and is drawn by showStops.
        String sql = " select * from kmb_routestopfile join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code   ) where  kmb_routestopfile.route_no = '" + escapeSql(routeNo) + "' AND  kmb_routestopfile.bound = '" + escapeSql(bound) + "'  order by kmb_routestopfile.stop_seq";
        com.seltevex.kmb.mobile.engine.QueryResult queryData = new com.seltevex.kmb.mobile.engine.QueryResult();
        queryData.query = sql;
        queryData.error = "DETAIL";
        database.queryAsync(queryData);

	}

	public void onDestroy() {

		mapView = null;
		headingMapView = null;
		super.onDestroy();
	}

	/**
	 * The position indexes the adapter's current list, whose entries were built by the LIST branch
	 * of onSuccess.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		HashMap item = stopAdapter.getRoute(position);
		String stopName = "";
		if (country.equals("TW") && language.equals("zh")) {
			stopName = (String) item.get("stopName");
		}
		else if (country.equals("HK") && language.equals("zh"))
		{
			stopName = (String) item.get("stopName");
		}
		else if (country.equals("CN") && language.equals("zh"))
		{
			stopName = (String) item.get("stopName_cn");
		}
		else
		{
			stopName = (String) item.get("stopName_en");
		}
		// Stored as the current selection so a later tap on the panel opens this route rather than
		// the one from the intent.
		routeNo = (String) item.get("stopNo");
		bound = (String) item.get("bound");
		stopLabel.setText((String) item.get("stopNo"));
		busNameLabel.setText(stopName);
		
		 String sql = " select * from kmb_routestopfile join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code   ) where  kmb_routestopfile.route_no = '" + escapeSql((String) item.get("stopNo")) + "' AND  kmb_routestopfile.bound = '" + escapeSql((String) item.get("bound")) + "'  order by kmb_routestopfile.stop_seq";
	     com.seltevex.kmb.mobile.engine.QueryResult queryData = new com.seltevex.kmb.mobile.engine.QueryResult();
	     queryData.query = sql;
	     queryData.error = "DETAIL";
	        database.queryAsync(queryData);
		  
		 // Reveals the panel by sliding it down from above and the button up from below;
		 // showEsleBtnPress plays the reverse and hides both.
		 busStopPanel.startAnimation(slideInAnimation);
		 busStopPanel.setVisibility(View.VISIBLE);
		 esleButton.startAnimation(slideUpAnimation);
		 esleButton.setVisibility(View.VISIBLE);
		 
	}

	/**
	 * Runs for each network update but acts only on the first after onResume: it saves the fix as
	 * strings under Latitude and Longitude, queries routes near it, and centres the map at zoom
	 * 17.
	 */
	public void onLocationChanged(Location location) {
		if (firstFix)
		{
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			SharedPreferences settings = getSharedPreferences("KMB",MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Latitude", String.valueOf(lat));
			editor.putString("Longitude", String.valueOf(lon));
			editor.commit();
			
			int latitude = (int) (lat * 1E6);
			int longtitude = (int) (lon * 1E6);
			// The search box spans 0.00226 degrees of latitude and 0.00259 degrees of longitude on
			// each side of the fix.
			double maxy = lat + 0.00226;
			double miny = lat - 0.00226;
			double maxx = (lon + 0.00259);
			double minx = (lon - 0.00259);

			// Applies the inverse of the decoding in onSuccess (degrees times 17 plus 29 for
			// latitude, times 13 plus 23 for longitude) so the box matches the stored lat and lng
			// columns. For lat 22.3 the latitude bounds are 408.06158 and 408.13842.
			double maxLat = (maxy * 17) + 29;
			// For lon 114.17 the same encoding gives longitude bounds of 1507.17633 and
			// 1507.24367.
			double minLat = (miny * 17) + 29;
			double maxLong = (maxx * 13) + 23;
			double minLong = (minx * 13) + 23;

			// Grouping by route number and bound gives one row per route direction even when
			// several of its stops fall inside the box.
			String sql = "select kmb_routestopfile.route_no, kmb_routestopfile.bound, destination,destination_cn,destination_chi from kmb_routestopfile join kmb_routeboundmaster on (kmb_routestopfile.route_no =   kmb_routeboundmaster.route_no AND kmb_routestopfile.bound =   kmb_routeboundmaster.bound_no   ) join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code   ) where  kmb_rs_stopinfo.lat > '" + minLat + "' AND kmb_rs_stopinfo.lat < '" + maxLat + "' AND kmb_rs_stopinfo.lng > '" + minLong + "' AND kmb_rs_stopinfo.lng < '" + maxLong  + "' group by kmb_routestopfile.route_no, kmb_routestopfile.bound  ";
			com.seltevex.kmb.mobile.engine.QueryResult queryData = new com.seltevex.kmb.mobile.engine.QueryResult();
			queryData.query = sql;
			queryData.error = "LIST";
			database.queryAsync(queryData);
			mapController.animateTo(new GeoPoint(latitude, longtitude));
			mapController.setZoom(17);
			firstFix = false;
			com.seltevex.kmb.mobile.engine.LocationStatus.markLocated();
		}
	}

	/**
	 * Stops location updates and the overlay's own tracking while the screen is hidden; onResume
	 * starts both again.
	 */
	public void onPause() {
		locationManager.removeUpdates(this);
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	public void onProviderDisabled(String provider) {
		
		SharedPreferences settings = getSharedPreferences("KMB",MODE_PRIVATE);
		// The dialog appears until the GPSError_Nearby flag is set, and because it cannot be
		// cancelled the user must choose one of its two buttons.
		if (settings.getBoolean("GPSError_Nearby",false) == false)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert .setTitle("GPS") .setMessage(getString(R.string.openGPS)) .setCancelable(false)
			 .setPositiveButton(getString(R.string.enter), new LocationSettingsDialogListener(this))
			 .setNegativeButton(getString(R.string.cancel), new GpsWarningCancelListener(this));
			
			AlertDialog dlg = alert .create(); 
			dlg.show();
		}
	}

	public void onProviderEnabled(String provider) {
		
	}

	/**
	 * Registers this activity as DatabaseHelper's listener before asking for updates, so a query
	 * from the first fix reports back here.
	 */
	public void onResume() {
		myLocationOverlay.startUpdates();
		// Registers this activity in DatabaseHelper's static listener and context fields, so
		// onSuccess receives the results.
		com.seltevex.kmb.mobile.engine.DatabaseHelper.listener = this;
		com.seltevex.kmb.mobile.engine.DatabaseHelper.context = this;
		firstFix = true;
		// A minimum time and distance of zero asks for every network location update; firstFix
		// keeps all but the first from querying.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		super.onResume();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * On a finger lift over the map, searches again around the current map centre with the same
	 * box and encoding as onLocationChanged, so dragging the map refreshes the route list.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if (v == mapView) {
			try {
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					GeoPoint geo = mapView.getMapCenter();
					double latNow = (double) geo.getLatitudeE6();
					double longNow = (double) geo.getLongitudeE6();
					double latitude = latNow / 1E6;
					double longtitude = longNow / 1E6;

					double maxy = latitude + 0.00226;
					double miny = latitude - 0.00226;
					double maxx = (longtitude + 0.00259);
					double minx = (longtitude - 0.00259);

					double maxLat = (maxy * 17) + 29;
					double minLat = (miny * 17) + 29;
					double maxLong = (maxx * 13) + 23;
					double minLong = (minx * 13) + 23;
					com.seltevex.kmb.mobile.engine.QueryResult queryData = new com.seltevex.kmb.mobile.engine.QueryResult();
					String sql = "select kmb_routestopfile.route_no, kmb_routestopfile.bound, destination,destination_cn,destination_chi from kmb_routestopfile join kmb_routeboundmaster on (kmb_routestopfile.route_no =   kmb_routeboundmaster.route_no AND kmb_routestopfile.bound =   kmb_routeboundmaster.bound_no   ) join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code   ) where  kmb_rs_stopinfo.lat > '" + minLat + "' AND kmb_rs_stopinfo.lat < '" + maxLat + "' AND kmb_rs_stopinfo.lng > '" + minLong + "' AND kmb_rs_stopinfo.lng < '" + maxLong  + "' group by kmb_routestopfile.route_no, kmb_routestopfile.bound";
					queryData.query = sql;
					queryData.error = "LIST";
					database.queryAsync(queryData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while building or queueing the query is shown as a short toast instead
				// of stopping the activity.
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}

		// Returning false leaves the event unconsumed, so the map still pans and zooms as normal.
		return false;
	}

	
	public void showEsleBtnPress(View v) {
		 busStopPanel.startAnimation(slideOutUpAnimation);
		 busStopPanel.setVisibility(View.GONE);
		 esleButton.startAnimation(slideOutDownAnimation);
		 esleButton.setVisibility(View.GONE);
	 }
	
	/**
	 * Toggles the overlay's compass and swaps the button background to match:
	 * user_heading_location while the compass is on, user_location while it is off.
	 */
	public void showUseLocation(View v) {
		 if (myLocationOverlay.isCompassEnabled()) {
			 myLocationOverlay.disableCompass();
			 v.setBackgroundResource(R.drawable.user_location);
		 } else {
			 myLocationOverlay.enableCompass();
			 v.setBackgroundResource(R.drawable.user_heading_location);
		 }
	 }
	
}
