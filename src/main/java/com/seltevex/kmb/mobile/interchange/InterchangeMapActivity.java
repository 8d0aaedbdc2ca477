/*
 * Draws an interchange journey on one map from two database stop lists: the first route's stops up
 * to the interchange stop, and the second route's stops from the interchange onward. onCreate
 * copies the route choice from RouteSelection, fills both lists and asks for the map. onMapReady
 * then hands the map to setupMap, which draws a numbered marker for each stop, centres the camera
 * between the outermost stops and sizes the stop seek bar. The field stopSeq carries the marker
 * numbering from the first list into the second, so loadRouteStops has to run before
 * loadInterchangeStops.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.kmb.mobile.KmbMapFragmentActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.RouteSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows both legs of an interchange journey on one map. Route, bound and interchange values are
 * read from RouteSelection only in onCreate, so they must be set before this activity is created.
 */
public class InterchangeMapActivity extends
		KmbMapFragmentActivity implements View.OnTouchListener, com.google.android.gms.maps.OnMapReadyCallback {

	private CheckBox gpsCheckBox;
	private SeekBar stopSeekBar;
	private DatabaseHelper databaseManager;
	/**
	 * Lists of HashMap stop records built in onCreate and read by setupMap; each record holds the
	 * names, fares, stop_code, area, converted latitude and longitude, the marker number under
	 * stop_seq and the pin drawable under pin.
	 */
	ArrayList firstTripStops, secondTripStops;
	/**
	 * Null until onMapReady stores the delivered map; setupMap waits on this field.
	 */
	com.google.android.gms.maps.GoogleMap googleMap = null;
	/**
	 * Set by setupMap to the midpoint of the box around all stops.
	 */
	LatLng center = null;
	/**
	 * Running marker number shared by both loaders: loadRouteStops resets it to 1 and leaves it on
	 * the interchange stop's number, and loadInterchangeStops keeps counting from there.
	 */
	private int stopSeq;

	private String sourceTag, firstRouteNo, firstBound, interchangeStopSeq,
			secondRouteNo, secondBound, interchangeIndex;
	String countryCode, languageCode;
	TextView stopNameLabel;
	private TextView allStopsLabel, firstBusLabel, secondBusLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_interchangemap_layout);
		countryCode = getResources().getConfiguration().locale.getCountry();
		languageCode = getResources().getConfiguration().locale.getLanguage();

		sourceTag = RouteSelection.defaultLocale;
		firstRouteNo = RouteSelection.firstRouteNo;
		firstBound = RouteSelection.firstBound;
		interchangeStopSeq = RouteSelection.firstInterchangeStop;

		secondRouteNo = RouteSelection.secondRouteNo;
		secondBound = RouteSelection.secondBound;
		interchangeIndex = RouteSelection.interchangeIndex;

		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview);
		// The map arrives later through onMapReady, which is where markers are drawn; the stop
		// lists below are filled here in onCreate.
		mapFrag.getMapAsync(this);

		firstBusLabel = (TextView) findViewById(R.id.FirstBusNoLabel);
		secondBusLabel = (TextView) findViewById(R.id.SecondBusNoLabel);
		gpsCheckBox = (CheckBox) findViewById(R.id.GPScheckBox);
		stopSeekBar = (SeekBar) findViewById(R.id.stopbar);
		stopNameLabel = (TextView) findViewById(R.id.stopname);
		allStopsLabel = (TextView) findViewById(R.id.allstop);
		firstBusLabel.setText(firstRouteNo);
		secondBusLabel.setText(secondRouteNo);

		databaseManager = DatabaseHelper.getInstance();
		// Must stay before the second-leg load, whose marker numbers continue from the stopSeq
		// value this call leaves.
		firstTripStops = loadRouteStops(firstRouteNo, firstBound, sourceTag);
		secondTripStops = loadInterchangeStops(secondRouteNo,
				secondBound, sourceTag);
		String firstTrip = getString(R.string.firstTrip);
		String secondTrip = getString(R.string.secondTrip);


		List<Pair<String, ArrayList>> groupList = new ArrayList<Pair<String, ArrayList>>();
		groupList.add(new Pair<String, ArrayList>(firstTrip, firstTripStops));
		groupList.add(new Pair<String, ArrayList>(secondTrip, secondTripStops));

		gpsCheckBox.setOnCheckedChangeListener(new InterchangeCheckedChangeListener(this));
	}

	public void backBtnPress(View view) {
		finish();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops the stop lists so their HashMaps can be collected after the activity is gone.
		firstTripStops = null;
		secondTripStops = null;
		super.onDestroy();
	}

	public void showUseLocation(View v) {
	}

	/**
	 * Quotes a value as an SQL string literal, doubling any single quotes inside; a null value
	 * becomes the text null through String.valueOf before quoting.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}


	/**
	 * Draws the number onto a copy of the pin drawable and returns it as a marker icon. The
	 * decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into
	 * a mutable bitmap.
	 */
	private Bitmap makeMarkerIcon(int number, int pinResID) {
		Resources resources = this.getResources();
		Bitmap source = BitmapFactory.decodeResource(resources, pinResID);
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Paint paint = new Paint();

		// The four listed pins take white digits; every other pin takes black ones.
		if (pinResID == R.drawable.alert_showmorebusstop_selector
				|| pinResID == R.drawable.alert_bluebusstop
				|| pinResID == R.drawable.alert_interchangebusstop
				|| pinResID == R.drawable.alert_alertbusstop) {
			paint.setColor(Color.WHITE);

		} else {
			paint.setColor(Color.BLACK);
		}
		// Integer arithmetic: a 60 px tall pin gives 30 - 6 = 24 px text.
		paint.setTextSize(height / 2 - height / 10);
		paint.setTextAlign(Paint.Align.CENTER);

		Canvas canvas = new Canvas(bitmap);
		String text = "" + number;
		// The text is centred horizontally and its baseline sits 3 px below the middle, so a 40 by
		// 60 pin draws the text at x 20, y 33.
		canvas.drawText(text, width / 2, height / 2 + 3, paint);
		return bitmap;
	}

	/**
	 * Loads the route's stops in stop_seq order, joined to their stop info, and stops after the
	 * row whose stop_seq text equals interchangeStopSeq; that row is kept and marked as the
	 * interchange. The match is a string comparison on the column, unlike the row position used
	 * for the second leg. With no match, every row is returned.
	 */
	private ArrayList loadRouteStops(String routeNo, String startBound,
			String locale) {

		ArrayList stations = new ArrayList();

		Cursor cursor = databaseManager.rawQuery("select * from "
				+ "kmb_routestopfile " + "join kmb_rs_stopinfo "
				+ "on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code  )"
				+ "where  kmb_routestopfile.route_no = " + sqlText(routeNo)
				+ " and kmb_routestopfile.bound = " + sqlText(startBound)
				+ "  order by stop_seq asc ");
		// Numbering restarts at 1 for the first leg.
		stopSeq = 1;
		cursor.moveToFirst();
		// The loop walks the rows by count after moveToFirst; an empty result skips the loop and
		// returns an empty list.
		for (int i = 0; i < cursor.getCount(); i++) {
			HashMap map = new HashMap();

			map.put("stationName", cursor.getString(cursor
					.getColumnIndex("stop_name_chi")));
			map.put("stationName_en", cursor
					.getString(cursor
							.getColumnIndex("stop_name")));
			map.put("stationName_cn", cursor
					.getString(cursor
							.getColumnIndex("stop_name_cn")));

			map.put("price", cursor.getString(cursor
					.getColumnIndex("air_cond_fare")));
			map.put("hotPrice", cursor.getString(cursor
					.getColumnIndex("normal_fare")));
			map.put("stop_code", cursor
					.getString(cursor
							.getColumnIndex("subarea")));

			double lng = cursor.getDouble(cursor
					.getColumnIndex("lng"));
			double lat = cursor.getDouble(cursor
					.getColumnIndex("lat"));
			// the stored values are encoded and are converted to map coordinates
			Double lngDouble = (lng - 23) / 13;
			Double latDouble = (lat - 29) / 17;
			map.put("longitude", lngDouble);
			map.put("latitude", latDouble);
			map.put("stop_seq", stopSeq);

			String area = cursor.getString(cursor
					.getColumnIndex("area"));
			map.put("area", area);
			String seq = cursor.getString(cursor
					.getColumnIndex("stop_seq"));

			// Stops in the boarding area (RouteSelection.GET_ON) get the start pin and stopStatus 1. An interchange
			// match below replaces the pin.
			if (area.equals(RouteSelection.GET_ON)) {
				map.put("pin", R.drawable.alert_startbusstop);
				map.put("stopStatus", 1);
			} else {
				map.put("pin", R.drawable.nearby_busstop);
			}

			// the first trip ends at the interchange stop
			if (seq.equals(interchangeStopSeq)) {
				map.put("isInterChange", "1");
				map.put("pin", R.drawable.alert_interchangebusstop);
				stations.add(map);
				// The break skips stopSeq++, so stopSeq stays on the interchange stop's number:
				// with the interchange at the fourth row, the first leg is numbered 1 to 4 and the
				// second leg starts again at 4.
				break;
			} else {
				stations.add(map);
			}
			stopSeq++;
			cursor.moveToNext();
		}
		cursor.close();

		return stations;
	}

	/**
	 * Adds a numbered marker for every stop of both legs, then centres the camera on the middle of
	 * the box around them at zoom 11 and sizes the seek bar. It needs both stop lists filled and
	 * googleMap set; onMapReady sets the field before calling, so the wait loop ends at once on
	 * that path.
	 */
	private void setupMap() {
		// wait until the map has been delivered
		while (googleMap == null) {
		}

		// right and left hold the largest and smallest latitude, and top and bottom the largest
		// and smallest longitude, each cast to int after scaling by 1E6, so 22.3 becomes 22300000.
		int right = 0, left = 0, top = 0, bottom = 0;
		for (int i = 0; i < firstTripStops.size(); i++) {
			HashMap stationMap = (HashMap) firstTripStops.get(i);
			int pin = (Integer) stationMap.get("pin");
			int j = (int) ((Double) stationMap.get("latitude") * 1E6);
			int k = (int) ((Double) stationMap.get("longitude") * 1E6);

			LatLng point = new LatLng(
					(Double) stationMap.get("latitude"),
					(Double) stationMap.get("longitude"));
			MarkerOptions opt = new MarkerOptions()
					.position(point)
					.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(makeMarkerIcon(
									(Integer) stationMap.get("stop_seq"),
          							pin)));
			this.googleMap.addMarker(opt);
			// A bound of 0 counts as unset, so the first stop seeds all four bounds before min and
			// max take over.
			if (0 == right) {
				right = j;
			}
			if (0 == left) {
				left = j;
			}
			if (0 == top) {
				top = k;
			}
			if (0 == bottom) {
				bottom = k;
			}
			right = Math.max(right, j);
			top = Math.max(top, k);
			left = Math.min(left, j);
			bottom = Math.min(bottom, k);
		}

		for (int i = 0; i < secondTripStops.size(); i++) {
			HashMap stationMap = (HashMap) secondTripStops.get(i);
			int pin = (Integer) stationMap.get("pin");
			int j = (int) ((Double) stationMap.get("latitude") * 1E6);
			int k = (int) ((Double) stationMap.get("longitude") * 1E6);

			LatLng point = new LatLng(
					(Double) stationMap.get("latitude"),
					(Double) stationMap.get("longitude"));
			MarkerOptions opt = new MarkerOptions()
					.position(point)
					.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(makeMarkerIcon(
							(Integer) stationMap.get("stop_seq"),
          							pin)));

			this.googleMap.addMarker(opt);

			// The second leg only widens the bounds seeded by the first; with an empty first list
			// the bounds still start from 0.
			right = Math.max(right, j);
			top = Math.max(top, k);
			left = Math.min(left, j);
			bottom = Math.min(bottom, k);
		}

		// The sum is halved as an int before conversion, so the fraction is lost: bounds 22300000
		// and 22400001 give 22350000, that is 22.35 after dividing by 1E6. Valid coordinates stay
		// well below int overflow.
		double latitude = (right + left) / 2;
		double longitude = (top + bottom) / 2;
		latitude = latitude / 1E6;
		longitude = longitude / 1E6;
		center = new LatLng(latitude, longitude);
		// The instant move sets the centre, then the animation zooms to level 11 on the same
		// point.
		googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(center));
		googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(center, 11.0f));
		// The total is the sum of both list sizes, so an interchange stop kept at the end of the
		// first list and the start of the second is counted in each.
		allStopsLabel.setText(getString(R.string.all) + " "
				+ (firstTripStops.size() + secondTripStops.size()) + " "
				+ getString(R.string.stops));
		// The seek bar range runs from 0 to that same total.
		stopSeekBar.setMax(firstTripStops.size() + secondTripStops.size());
		stopSeekBar.setOnSeekBarChangeListener(new StationSeekBarListener(this));
	}

	/**
	 * Skips rows until the 0-based row position rowIndex reaches interchangeIndex, then loads every
	 * remaining stop. The position counts query rows, not the stop_seq column. If interchangeIndex
	 * is past the last row, the list is empty. A non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	private ArrayList loadInterchangeStops(String routeNo,
			String startBound, String locale) {
		int rowIndex = 0;
		ArrayList stations = new ArrayList();
		boolean startLoad = false;
		Cursor cursor = databaseManager.rawQuery("select * from "
				+ "kmb_routestopfile "
				+ "join kmb_rs_stopinfo "
				+ "on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code  )"
				+ "where  kmb_routestopfile.route_no = " + sqlText(routeNo)
				+ " and kmb_routestopfile.bound = " + sqlText(startBound)
				+ "  order by stop_seq asc ");

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {

			HashMap map = new HashMap();
			// the second trip starts at the interchange stop
			if (rowIndex == (Integer.parseInt(interchangeIndex))) {
				map.put("isInterChange", "1");
				startLoad = true;
			}
			if (startLoad) {
				map.put("stationName", cursor
						.getString(cursor
								.getColumnIndex("stop_name_chi")));
				map.put("stationName_en", cursor
						.getString(cursor
								.getColumnIndex("stop_name")));
				map.put("stationName_cn", cursor
						.getString(cursor
								.getColumnIndex("stop_name_cn")));
				map.put("area", cursor.getString(cursor
						.getColumnIndex("area")));

				map.put("price", cursor.getString(cursor
						.getColumnIndex("air_cond_fare")));
				map.put("hotPrice", cursor.getString(cursor
						.getColumnIndex("normal_fare")));
				map.put("stop_code", cursor.getString(cursor
						.getColumnIndex("subarea")));

				double lng = cursor.getDouble(cursor
						.getColumnIndex("lng"));
				double lat = cursor.getDouble(cursor
						.getColumnIndex("lat"));
				// the stored values are encoded and are converted to map coordinates
				Double lngDouble = (lng - 23) / 13;
				Double latDouble = (lat - 29) / 17;
				map.put("longitude", lngDouble);
				map.put("latitude", latDouble);
				// Numbers continue from the stopSeq that loadRouteStops left, so after a matched
				// interchange the first loaded stop repeats the first leg's last number.
				map.put("stop_seq", stopSeq);
				stopSeq++;

				String area = cursor.getString(cursor
						.getColumnIndex("area"));
				// Stops in the alighting area (RouteSelection.GET_OFF) get the blue pin and stopStatus 1. The interchange
				// stop's pin is replaced just below.
				if (area.equals(RouteSelection.GET_OFF)) {
					map.put("pin", R.drawable.alert_bluebusstop);
					map.put("stopStatus", 1);
				} else {
					map.put("pin", R.drawable.nearby_busstop);
				}

				if (rowIndex == (Integer.parseInt(interchangeIndex))) {
					map.put("isInterChange", "1");
					map.put("pin", R.drawable.alert_interchangebusstop);
				}
				stations.add(map);

			}
			rowIndex++;
			cursor.moveToNext();
		}
		cursor.close();
		return stations;
	}

	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		// Stored before setupMap runs, since setupMap waits on this field.
		this.googleMap = googleMap;

		// The Maps library requires a location permission for this call and throws
		// SecurityException without it.
		this.googleMap.setMyLocationEnabled(true);
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Marker taps go to MarkerClickListener, which receives this activity.
		this.googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
		setupMap();
	}

	/**
	 * Forwards the event to the activity's own touch handling; any exception is printed and shown
	 * as a toast. Returning false leaves the event unconsumed, so the view's own handling still
	 * runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();

		}
		return false;
	}

}
