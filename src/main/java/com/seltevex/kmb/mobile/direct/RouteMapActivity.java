/*
 * Shows one bus route's stops as numbered pins on a Google map. onCreate reads optional start and
 * end coordinates from the intent, asks for the map and starts an async query for the route's
 * stops. onSuccess turns the rows into per-stop maps in the stops list, tags each stop by its area
 * against the selected start and end areas, and sets the destination label. The map and the stop
 * data can arrive in either order; the loaded flag and the null-map check in addStopMarkers draw
 * the markers once both exist. The computed center is kept so a tap on the map can recenter on it.
 */
package com.seltevex.kmb.mobile.direct;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.kmb.mobile.KmbMapFragmentActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.QueryResult;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.RouteSelection;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteMapActivity extends KmbMapFragmentActivity implements OnMapReadyCallback, DatabaseListener {

	TextView stopNameView;
	private CheckBox gpsCheckBox;
	private SeekBar stopSeekBar;

	/**
	 * Holds one HashMap per stop in stop_seq order, filled once by onSuccess; keys include the
	 * stationName variants, area, pin, stopStatus, latitude, longitude, stop_seq and stop_code.
	 */
	ArrayList stops;

	private TextView busNoLabel;
	private TextView allStopsView;
	String country;
	String language;
	GoogleMap map = null;
	private SupportMapFragment mapFragment;

	private DatabaseHelper database;

	/**
	 * Midpoint of all placed points, set by addStopMarkers; it stays null until then, so map taps
	 * before that do nothing.
	 */
	LatLng center = null;

	String destinationText;

	/**
	 * Optional intent extras laid out as [longitude, latitude]; each one present is shown as a
	 * plain pushpin.
	 */
	double[] startLocation = null;
	double[] endLocation = null;

	/*
	 * Creating pushpin Icon
	 */
	private Bitmap createNumberedPin(int stopSeq, int pin) {
		// Decoded bitmaps are immutable, so the copy made with mutable=true is what lets the
		// Canvas draw onto it.
		Bitmap startImage = BitmapFactory.decodeResource(this.getResources(), pin);
		Bitmap mutableBitmap = startImage.copy(Bitmap.Config.ARGB_8888, true);

		int wid = mutableBitmap.getWidth();
		int hgt = mutableBitmap.getHeight();

		Paint paint = new Paint();

		// These four pins get white digits, and every other pin gets black digits.
		if (pin == R.drawable.alert_alertbusstop || pin == R.drawable.alert_showmorebusstop_selector
				|| pin == R.drawable.alert_bluebusstop || pin == R.drawable.alert_interchangebusstop) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}

		// Integer maths: a pin 60 px tall gives 30 - 6 = 24 px text.
		paint.setTextSize(hgt / 2 - hgt / 10);// size of number
		paint.setTextAlign(Paint.Align.CENTER);

		Canvas canvas = new Canvas(mutableBitmap);

		// Text is drawn from its baseline, so y sits a few pixels below the middle; with CENTER
		// alignment, x is the horizontal middle.
		canvas.drawText("" + stopSeq, wid / 2, hgt / 2 + 3, paint);// number centred on the pin

		return mutableBitmap;
	}

	/**
	 * Looks backward from index-1 down to 0 for a stop with the given area; onSuccess passes
	 * stops.size(), so every stop read so far is checked, and an index below 1 has nothing to
	 * check. Stops relabelled "testarea" never match a real area.
	 */
	private boolean hasAreaBefore(ArrayList stoplist, int index, String area) {
		if (index < 1) {
			return false;
		} else {
			for (int i = index - 1; i >= 0; i--) {
				HashMap stopinfo = (HashMap) stoplist.get(i);
				if (stopinfo.get("area").equals(area))
					return true;
			}
		}
		return false;
	}

	// Doubles single quotes so the value cannot end the SQL string literal
	private static String quoteSql(Object value) {
		// For example, O'Neil becomes O''Neil, and a null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/*
	 * Adds a marker for every stop and the start/end locations, then centres the map on them
	 */
	private void addStopMarkers() {
		
		// Both the map and the stops arrive on the main thread, in either order: onMapReady adds
		// the markers when the stops came first.
		if (map == null) return;
		
		// Bounds are in microdegrees, and 0 doubles as "not set yet", so the first point seeds
		// each bound before max and min take over.
		int maxLatitudeE6 = 0;
		int maxLongitudeE6 = 0;

		int minLatitudeE6 = 0;
		int minLongitudeE6 = 0;

		for (int i = 0; i < stops.size(); i++) {
			HashMap route_map = (HashMap) stops.get(i);

			int resource = (Integer) route_map.get("pin");

			// selectedStopIndex is a string, so the loop index is compared as text; the matching
			// stop gets the start pin whatever its tag.
			if (RouteSelection.selectedStopIndex.equals("" + i)) {
				resource = R.drawable.alert_startbusstop;
			}

			// Truncated to int microdegrees only for the bounds; the marker itself uses the full
			// doubles.
			int latitude = (int) ((Double) route_map.get("latitude") * 1E6);
			int longitude = (int) ((Double) route_map.get("longitude") * 1E6);

			Log.v("geop", "" + ((Double) route_map.get("latitude") * 1E6) + " " + ((Double) route_map.get("longitude") * 1E6));
			LatLng geopoint = new LatLng((Double) route_map.get("latitude"), (Double) route_map.get("longitude"));
			map.addMarker(new MarkerOptions().position(geopoint).icon(BitmapDescriptorFactory.fromBitmap(createNumberedPin((Integer) route_map.get("stop_seq"), resource))));

			if (maxLatitudeE6 == 0)
				maxLatitudeE6 = latitude;
			if (minLatitudeE6 == 0)
				minLatitudeE6 = latitude;
			if (maxLongitudeE6 == 0)
				maxLongitudeE6 = longitude;
			if (minLongitudeE6 == 0)
				minLongitudeE6 = longitude;

			maxLatitudeE6 = Math.max(maxLatitudeE6, latitude);
			maxLongitudeE6 = Math.max(maxLongitudeE6, longitude);

			minLatitudeE6 = Math.min(minLatitudeE6, latitude);
			minLongitudeE6 = Math.min(minLongitudeE6, longitude);

		}

		// Start and end locations get plain, unnumbered icons, but they still count in the bounds
		// and so shift the centre.
		if (startLocation != null) {
			HashMap route_map = new HashMap();
			route_map.put("pin", R.drawable.push_pin_red);
			route_map.put("stopStatus", 10);
			route_map.put("stop_seq", "");
			route_map.put("longitude", startLocation[0]);
			route_map.put("latitude", startLocation[1]);

			int resource = (Integer) route_map.get("pin");

			int latitude = (int) ((Double) route_map.get("latitude") * 1E6);
			int longitude = (int) ((Double) route_map.get("longitude") * 1E6);

			LatLng geopoint = new LatLng((Double) route_map.get("latitude"), (Double) route_map.get("longitude"));
			map.addMarker(new MarkerOptions().position(geopoint).icon(BitmapDescriptorFactory.fromResource(resource)));
			if (maxLatitudeE6 == 0)
				maxLatitudeE6 = latitude;
			if (minLatitudeE6 == 0)
				minLatitudeE6 = latitude;
			if (maxLongitudeE6 == 0)
				maxLongitudeE6 = longitude;
			if (minLongitudeE6 == 0)
				minLongitudeE6 = longitude;

			maxLatitudeE6 = Math.max(maxLatitudeE6, latitude);
			maxLongitudeE6 = Math.max(maxLongitudeE6, longitude);

			minLatitudeE6 = Math.min(minLatitudeE6, latitude);
			minLongitudeE6 = Math.min(minLongitudeE6, longitude);
		}

		if (endLocation != null) {
			HashMap route_map = new HashMap();
			route_map.put("pin", R.drawable.push_pin_blue);
			route_map.put("stopStatus", 11);
			route_map.put("stop_seq", "");
			route_map.put("longitude", endLocation[0]);
			route_map.put("latitude", endLocation[1]);

			int resource = (Integer) route_map.get("pin");

			int latitude = (int) ((Double) route_map.get("latitude") * 1E6);
			int longitude = (int) ((Double) route_map.get("longitude") * 1E6);

			LatLng geopoint = new LatLng((Double) route_map.get("latitude"), (Double) route_map.get("longitude"));
			map.addMarker(new MarkerOptions().position(geopoint).icon(BitmapDescriptorFactory.fromResource(resource)));
			if (maxLatitudeE6 == 0)
				maxLatitudeE6 = latitude;
			if (minLatitudeE6 == 0)
				minLatitudeE6 = latitude;
			if (maxLongitudeE6 == 0)
				maxLongitudeE6 = longitude;
			if (minLongitudeE6 == 0)
				minLongitudeE6 = longitude;

			maxLatitudeE6 = Math.max(maxLatitudeE6, latitude);
			maxLongitudeE6 = Math.max(maxLongitudeE6, longitude);

			minLatitudeE6 = Math.min(minLatitudeE6, latitude);
			minLongitudeE6 = Math.min(minLongitudeE6, longitude);
		}

		// Sum of max and min, so halving it gives the midpoint: bounds of 22.30 and 22.40 degrees
		// give 44700000 / 2 / 1E6 = 22.35.
		int latitudeSpan = maxLatitudeE6 + minLatitudeE6;
		int longitudeSpan = maxLongitudeE6 + minLongitudeE6;

		double latitude = latitudeSpan / 2 / 1E6;
		double longitude = longitudeSpan / 2 / 1E6;
		center = new LatLng(latitude, longitude);

		// The instant move puts the camera on the centre before the animated zoom to level 11.
		map.moveCamera(CameraUpdateFactory.newLatLng(center));
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 11.0f));

		allStopsView.setText(this.getString(R.string.all) + " " + stops.size() + " " + this.getString(R.string.stops));
		// The bar runs from 0 to stops.size() inclusive, one position more than there are stops.
		stopSeekBar.setMax(stops.size());

		stopSeekBar.setOnSeekBarChangeListener(new StopSeekBarListener(this));
	}

	/**
	 * Set by the first onSuccess. It tells onMapReady whether stop data is already waiting for
	 * markers, and it keeps a later result from adding the stops twice.
	 */
	private boolean loaded = false;

	/**
	 * Without a success callback, loaded stays false and the map never gets stop markers.
	 */
	@Override
	public void onFailure() {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		map.setMyLocationEnabled(true);
		// The location dot stays on; only its recenter button is hidden.
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// Any tap on the map snaps back to the route centre at zoom 11, once
				// addStopMarkers has computed it.
				if (center != null) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 11.0f));
				}

			}

		});
		// Stops that arrived before the map are drawn now; otherwise onSuccess draws them when
		// they arrive.
		if (loaded) {
			addStopMarkers();
		}
	}

	@Override
	public void onSuccess(QueryResult result) {
		// Only the first result is used, and later calls are ignored.
		if (!loaded) {
			loaded = true;
			Cursor cursor = result.cursor;
			// get data
			int stopSeq = 1;

			boolean terminalPoint = false;

			// With no rows the route has no stops to read, pin or name.
			if (cursor.moveToFirst())
			do {
				HashMap stop = new HashMap();
				stop.put("stationName", cursor.getString(cursor.getColumnIndex("stop_name_chi")));
				stop.put("stationName_en", cursor.getString(cursor.getColumnIndex("stop_name")));
				stop.put("stationName_cn", cursor.getString(cursor.getColumnIndex("stop_name_cn")));
				String area = cursor.getString(cursor.getColumnIndex("area"));
				Log.v("nearbus", area + "-" + RouteSelection.startArea);

				// Tagging by area, for example with areas start, X, end, start in that order. The
				// first start stop gets the start pin (status 1) and X gets a plain pin. The end
				// stop gets the blue pin (status 2) because a start stop came before it. The last
				// start stop gets a plain pin and area "testarea" because an end stop came before
				// it.
				if (area.equals(RouteSelection.startArea)) {
					if (hasAreaBefore(stops, stops.size(), RouteSelection.endArea)) {
						stop.put("area", "testarea");
						stop.put("pin", R.drawable.nearby_busstop);
						stop.put("stopStatus", 0);
					} else {
						stop.put("area", area);
						stop.put("pin", R.drawable.alert_startbusstop);
						stop.put("stopStatus", 1);
					}
				} else if (area.equals(RouteSelection.endArea)) {
					if (hasAreaBefore(stops, stops.size(), RouteSelection.startArea)) {
						stop.put("area", area);
						stop.put("pin", R.drawable.alert_bluebusstop);
						stop.put("stopStatus", 2);
					} else {
						stop.put("area", "testarea");
						stop.put("pin", R.drawable.nearby_busstop);
						stop.put("stopStatus", 0);
					}
				} else {
					stop.put("area", area);
					stop.put("pin", R.drawable.nearby_busstop);
					stop.put("stopStatus", 0);
				}
				// terminalPoint becomes true at the first end-area stop, so start-area stops after
				// it are also flagged isHaveBeenRed.
				if (area.equals(RouteSelection.startArea) && terminalPoint) {
					stop.put("isHaveBeenRed", true);
				}
				if (area.equals(RouteSelection.endArea)) {
					terminalPoint = true;
				}

				double longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("lat"));

				// stored coordinates are offset and scaled
				stop.put("longitude", (longitude - 23.0) / 13.0);
				stop.put("latitude", (latitude - 29.0) / 17.0);

				// Numbering starts at 1 and follows the query's stop_seq ordering; this is the
				// number drawn on the pin.
				stop.put("stop_seq", stopSeq);
				stopSeq++;

				stop.put("stop_code", cursor.getString(cursor.getColumnIndex("stop_code")));

				stops.add(stop);

			} while (cursor.moveToNext());

			cursor.close();

			addStopMarkers();
			// The destination label needs a last stop, so an empty route ends here, after the
			// start and end pins have been placed.
			if (stops.isEmpty()) return;
			
			destinationText = "";
			// The destination is the last stop's name, taken from the column that matches the
			// locale: stop_name_chi for zh in TW or HK, stop_name_cn for zh in CN, and stop_name
			// otherwise.
			if (country.equals("TW") && language.equals("zh")) {
				destinationText = RouteSelection.routeNo + " " + getString(R.string.To) + " " + ((HashMap) stops.get(stops.size() - 1)).get("stationName");
			} else if (country.equals("HK") && language.equals("zh")) {
				destinationText = RouteSelection.routeNo + " " + getString(R.string.To) + " " + ((HashMap) stops.get(stops.size() - 1)).get("stationName");
			} else if (country.equals("CN") && language.equals("zh")) {
				destinationText = RouteSelection.routeNo + " " + getString(R.string.To) + " " + ((HashMap) stops.get(stops.size() - 1)).get("stationName_cn");
			} else {
				destinationText = RouteSelection.routeNo + " " + getString(R.string.To) + " " + ((HashMap) stops.get(stops.size() - 1)).get("stationName_en");
			}
			busNoLabel.setText(destinationText);
			stopNameView.setText(destinationText);
		}
	}

	public void backBtnPress(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		// The extras bundle must exist; either array may be absent and then stays null.
		startLocation = bundle.getDoubleArray("startLocation");
		endLocation = bundle.getDoubleArray("endLocation");

		if (startLocation != null) {
			Log.v("&&&&&&&&&&&&& startLocation", "" + startLocation[0] + " , " + startLocation[1]);
		}
		if (endLocation != null) {
			Log.v("&&&&&&&&&&&&& endLocation", "" + endLocation[0] + " , " + endLocation[1]);
		}

		// The layout must be set before the map fragment and the views below are looked up.
		setContentView(R.layout.new_route_map_layout);

		mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mapview);
		// onMapReady is called later with the map; until then map stays null.
		mapFragment.getMapAsync(this);

		busNoLabel = (TextView) findViewById(R.id.BusNoLabel);
		gpsCheckBox = (CheckBox) findViewById(R.id.GPScheckBox);
		stopSeekBar = (SeekBar) findViewById(R.id.stopbar);
		stopNameView = (TextView) findViewById(R.id.stopname);
		allStopsView = (TextView) findViewById(R.id.allstop);

		stops = new ArrayList();

		country = this.getResources().getConfiguration().locale.getCountry();
		language = this.getResources().getConfiguration().locale.getLanguage();

		// Both static fields are set before getInstance and the query, so this activity is the
		// helper's listener and its onSuccess receives the query result.
		DatabaseHelper.context = this;
		DatabaseHelper.listener = this;
		database = DatabaseHelper.getInstance();

		QueryResult result = new QueryResult();
		// Joins each route stop row to its stop info through subarea = stop_code, limited to the
		// selected route and bound and ordered by stop_seq; both values pass through quoteSql.
		result.query = "select * from kmb_routestopfile join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code  )where  kmb_routestopfile.route_no = '" + quoteSql(RouteSelection.routeNo)
				+ "' and kmb_routestopfile.bound = '" + quoteSql(RouteSelection.bound) + "'  order by stop_seq asc";
		database.queryAsync(result);

		gpsCheckBox.setOnCheckedChangeListener(new MapFollowToggleListener(this));

	}

	@Override
	public void onDestroy() {
		busNoLabel = null;
		gpsCheckBox = null;

		country = null;
		language = null;

		database = null;

		// Clearing drops the stop maps, and stops is null afterwards.
		stops.clear();
		stops = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
