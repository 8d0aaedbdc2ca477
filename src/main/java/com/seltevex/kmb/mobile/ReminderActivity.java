/*
 * Shows the stops of one bus route, read from shared preferences, as a list in a sliding drawer
 * and as numbered markers on a Google map, with the stop to get off at highlighted. A database
 * query started in onCreate, and again when the drawer opens, returns through onSuccess, which
 * turns the cursor into the shared stations list of HashMaps used by the list adapter, the map and
 * the location code. Location fixes pick the nearest stop within 250 m and move currentIndex
 * forward along the route. A checkbox drives the reminder service, and a broadcast receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.seltevex.kmb.mobile;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.QueryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ReminderActivity extends KmbMapFragmentActivity implements
		LocationListener, AdapterView.OnItemClickListener, com.google.android.gms.maps.OnMapReadyCallback,
		DatabaseListener {

	/**
	 * Intent for ReminderService; used to stop a running service when the screen is opened with
	 * the "fromList" extra.
	 */
	Intent serviceIntent;

	private DatabaseHelper stationDataManager;

	private String routeNo;
	/**
	 * Zero-based list position of the get-off stop, set by stationsFromCursor and used to scroll
	 * the list to it.
	 */
	private int stopIndex;
	private String routeBound;
	/**
	 * Kept as a string and parsed once per cursor row; an empty value makes the first parse throw,
	 * so stationsFromCursor returns an empty list.
	 */
	private String routeSeq;

	/**
	 * One HashMap per stop, in stop_seq order; keys include stationName variants, latitude,
	 * longitude in degrees, seq, pin, isGetoff and stopStatus.
	 */
	public ArrayList stations;
	Button showMapButton;

	private SupportMapFragment mapFragment;

	private LatLng mapCenter = null;

	SlidingDrawer stationDrawer;
	private boolean mapReady;

	private TextView busNoLabel;

	public ListView stationList;

	public ReminderStationAdapter stationAdapter;
	

	CheckBox gpsCheckBox;
	/**
	 * Broadcast action that serviceReceiver is registered for in onResume.
	 */
	private String serviceAction = "SERVICE_IDENTIFIER";

	/**
	 * Set by onItemClick when a tap has to open the drawer first; onSuccess only clears it again.
	 */
	private boolean pendingScroll = false;
	private int pendingPosition = 0;

	private String languageCode;
	private String countryCode;

	/**
	 * Twice the north-south and east-west extent of all stops, in microdegrees, as computed by
	 * showAllStopsOnMap.
	 */
	private int latSpan;
	private int lngSpan;

	Button noticeButton = null;
	
	private GoogleMap googleMap = null;

	private SharedPreferences prefs;
	
	private ReminderServiceReceiver serviceReceiver;

	private AlertDialog.Builder dialogBuilder;

	private AlertDialog gpsDialog;
	
	private LocationManager locationManager;

	final Handler handler = new ReminderStatusHandler(this);

	// Draws the stop sequence number onto the pin bitmap
	private Bitmap createNumberedBitmap(int n, int pin) {
		Log.v("colorcolor", "-" + pin);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), pin).copy(
				Bitmap.Config.ARGB_8888, true);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Paint paint = new Paint();
		// These four pins get white text and every other pin gets black.
		if (pin == R.drawable.alert_showmorebusstop_selector
				|| pin == R.drawable.alert_bluebusstop
				|| pin == R.drawable.alert_interchangebusstop
				|| pin == R.drawable.alert_alertbusstop)
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);
		paint.setTextSize((h / 2) - (h / 10));
		paint.setTextAlign(Paint.Align.CENTER);
		Canvas canvas = new Canvas(bmp);
		canvas.drawText(n + "", w / 2, h / 2 + 3, paint);
		return bmp;
	}
	
	private void setupGpsDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle("GPS")
				.setMessage(getString(R.string.OPEN_SOUND))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.enter),
						new SoundSettingsClickListener(this))
				.setNegativeButton(getString(R.string.cancel),
						new CancelDialogClickListener(this));
		gpsDialog = dialogBuilder.create();
	}
	
	/**
	 * Needs googleMap to be non-null; both callers check this first. Bounds are tracked in integer
	 * microdegrees.
	 */
	private void showAllStopsOnMap() {

		int maxLat = 0;
		int minLat = 0;
		int maxLng = 0;
		int minLng = 0;

		// The stops are queried again on each drawer open, so the old markers go first.
		googleMap.clear();
		for (int i = 0; i < stations.size(); ++i) {

			HashMap station = (HashMap) stations.get(i);
			int resource = (Integer) station.get("pin");

			getResources().getDrawable(resource);
			// Degrees times 1e6, truncated; 22.3 becomes 22300000.
			int latitude = (int) ((Double) station.get("latitude") * 1e6);
			int longitude = (int) ((Double) station.get("longitude") * 1e6);
			
			LatLng latLng = new LatLng((Double) station.get("latitude"),
					(Double) station.get("longitude"));
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory.fromBitmap(
							createNumberedBitmap(
									(Integer) station.get("seq"), resource)));

			googleMap.addMarker(markerOptions);

			// Zero means "not yet set", so the first stop fills all four bounds before the min/max
			// updates run.
			if (maxLat == 0)
				maxLat = latitude;
			if (minLat == 0)
				minLat = latitude;
			if (maxLng == 0)
				maxLng = longitude;
			if (minLng == 0)
				minLng = longitude;

			maxLat = Math.max(maxLat, latitude);
			maxLng = Math.max(maxLng, longitude);
			minLat = Math.min(minLat, latitude);
			minLng = Math.min(minLng, longitude);
		}

		latSpan = Math.abs(maxLat - minLat) * 2;
		lngSpan = Math.abs(maxLng - minLng) * 2;

		// The midpoint is taken in integer microdegrees and then turned back into degrees;
		// 22400000 and 22300000 give 22350000, or 22.35.
		double centerLat = ((maxLat + minLat) / 2) / 1e6;
		double centerLng = ((maxLng + minLng) / 2) / 1e6;

		mapCenter = new LatLng(centerLat, centerLng);

		// Centres the map at once, then animates to zoom 11 around the same point.
		googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(mapCenter));
		googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(mapCenter, 11.0f));
	}

	/**
	 * Returns the first element that Location.distanceBetween fills in, the distance in metres.
	 */
	public double distanceMeters(double lat1, double lng1, double lat2,
			double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
	
	/**
	 * Walks the cursor from the first row for getCount rows. seq is the 1-based number drawn on
	 * each pin, and index is the 0-based list position. Any exception ends the walk, and the stops
	 * built so far are returned.
	 */
	public ArrayList stationsFromCursor(Cursor c) {
		ArrayList stationMaps = new ArrayList();
		int seq = 1;
		try {
			c.moveToFirst();

			int index = 0;
			for (int i = 0; i < c.getCount(); i++) {
				HashMap map = new HashMap();

				String stationName = c.getString(c.getColumnIndex("stop_name_chi"));
				map.put("stationName", stationName);
				String stationName_en = c.getString(c.getColumnIndex("stop_name"));
				map.put("stationName_en", stationName_en);

				String cnStationName = c.getString(c.getColumnIndex("stop_name_cn"));
				map.put("stationName_cn", cnStationName);

				String area = c.getString(c.getColumnIndex("area"));
				map.put("area", area);

				// stored coordinates are encoded; convert them to degrees
				double lng = c.getDouble(c.getColumnIndex("lng"));
				double lat = c.getDouble(c.getColumnIndex("lat"));
				map.put("longitude", ((lng - 23d) / 13d));
				map.put("latitude", ((lat - 29d) / 17d));
				
				int routeSeqInt = c.getInt(c.getColumnIndex("stop_seq"));
				map.put("stop_seq", routeSeqInt);

				String stopCode = c.getString(c.getColumnIndex("stop_code"));
				map.put("stop_code", stopCode);

				// This number, not stop_seq, is what createNumberedBitmap paints on the marker.
				map.put("seq", seq);
				// A row whose stop_seq equals the stored reminder sequence becomes the get-off
				// stop with the alert pin. If several rows match, the last one sets stopIndex.
				if (routeSeqInt == Integer.parseInt(this.routeSeq)) {
					map.put("isGetoff", 1);
					map.put("pin", R.drawable.alert_alertbusstop);
					map.put("stopStatus", 0);
					this.stopIndex = index;
				} else {
					map.put("isGetoff", 0);
					map.put("pin", R.drawable.nearby_busstop);
					map.put("stopStatus", 0);
				}
				stationMaps.add(map);
				c.moveToNext();
				index = index + 1;
				seq = seq + 1;
			}
			c.close();
		} catch (Exception e) {
		}
		return stationMaps;
	}
	

	private static String extraTag = "";

	private static String extraLabel = "";

	private static String extraText = "";

	@Override
	public void onFailure() {

	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.setOnMarkerClickListener(new ReminderMarkerClickListener(this));
	}

	@Override
	public void onSuccess(QueryResult qr) {
		
		this.stations = stationsFromCursor(qr.cursor);
		qr.cursor.close();

		this.stationAdapter = new ReminderStationAdapter(this,
				this, this.stations);
		stationList.setAdapter(this.stationAdapter);
		if (this.stations.size() > 0) {
			String busNoStr = "";
			// zh-TW and zh-HK use the stop_name_chi column, zh-CN uses stop_name_cn, and any other
			// locale uses the English name. The title reads as route number, the "To" string, then
			// the name of the last stop.
			if (!this.countryCode.equals("TW") || !this.languageCode.equals("zh")) {
				if (!this.countryCode.equals("HK") || !this.languageCode.equals("zh")) {
					if (!this.countryCode.equals("CN") || !this.languageCode.equals("zh")) {
						busNoStr = this.routeNo + " " + this.getString(R.string.To) + " "
								+ ((HashMap) this.stations.get(this.stations.size() - 1)).get("stationName_en"); // en
					} else {
						busNoStr = this.routeNo + " " + this.getString(R.string.To) + " "
								+ ((HashMap) this.stations.get(this.stations.size() - 1)).get("stationName_cn"); // cn
					}
				} else {
					busNoStr = this.routeNo + " " + this.getString(R.string.To) + " "
							+ ((HashMap) this.stations.get(this.stations.size() - 1)).get("stationName"); // hk
				}
			} else {
				busNoStr = this.routeNo + " " + this.getString(R.string.To) + " "
						+ ((HashMap) this.stations.get(this.stations.size() - 1)).get("stationName"); // tw
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					this.stationList.smoothScrollToPosition(this.stopIndex);
			}
			
			this.busNoLabel.setText(busNoStr);

			// With no map yet, markers are drawn later, once the drawer opens and the query runs
			// again.
			if(googleMap != null) {
				this.showAllStopsOnMap();
			}
			
			if (this.pendingScroll == true) {
				this.pendingScroll = false;
			}
			
			// Applies the last network fix straight away so the nearest stop is marked before any
			// update arrives; a null fix is ignored by onLocationChanged.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			this.onLocationChanged(location);
			
		} else {

			// Shown when the route has no stops. It cannot be cancelled, so its single button is
			// the only way out.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("GPS")
					.setMessage(getString(R.string.reset_reminder))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.enter),
							new ReminderCloseListener(this));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}

	/**
	 * Furthest stop reached along the route; it only grows, and -1 means none yet.
	 */
	public int currentIndex = -1;
	
	/**
	 * Looks through up to 300 running services for one whose class name matches ReminderService.
	 */
	public boolean isServiceRunning() {
		
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager
				.getRunningServices(300);
		
		Boolean hasService = false;
		for (int x = 0; x < list.size(); x++) {
			if (list.get(x).service.getClassName().toString() 
					.equals("com.seltevex.kmb.mobile.ReminderService")) {
				hasService = true;
				break;
			}
		}
		return hasService;
	}

	public void backBtnPress(View view) {
		this.finish();
	}

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.new_reminder_layout);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
		mapFragment.getMapAsync(this);
		mapReady = true;
		
		// Same "KMB" preferences that hold the reminder route and receive the last known
		// coordinates.
		this.prefs = getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS);
		this.routeNo = prefs.getString("REMINDER_BUSNO", "");
		this.routeBound = prefs.getString("REMINDER_BUSBOUND", "");
		this.routeSeq = prefs.getString("REMINDER_BUSSEQ", "");

		this.noticeButton = (Button) this.findViewById(R.id.btnNotice_RM);

		this.countryCode = getResources().getConfiguration()
				.locale.getCountry();
		this.languageCode = getResources().getConfiguration()
				.locale.getLanguage();
		
		
		if ((this.countryCode.equals("TW") && this.languageCode.equals("zh"))
				|| (this.countryCode.equals("HK") && this.languageCode
						.equals("zh"))
				|| (this.countryCode.equals("CN") && this.languageCode
						.equals("zh"))) {
		}
		// Asks the web service for passenger information on this route and bound;
		// ReminderResponseCallback handles the reply.
		com.seltevex.cache.ConnectionManager.getInstance().executeRequest("http://webservice.example" +
				"/api.php?" + 
				"action=getkmb_routebound_passenger_info"+
				"&routeno="+routeNo +
				"&boundno="+routeBound, 
				new ReminderResponseCallback(this), 60000, 1000,
				null, true);
		
		setupGpsDialog();

		this.currentIndex = -1;
		this.showMapButton = (Button) findViewById(R.id.showMapButton);

		// The list layout's original top margin is handed to the drawer listeners along with the
		// layout.
		RelativeLayout stationListLayout = (RelativeLayout) findViewById(R.id.stationListLayout);
		RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) stationListLayout
				.getLayoutParams();
		int listTopMargin = listParams.topMargin;
		this.stationDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		this.stationDrawer.setOnDrawerOpenListener(new ReminderDrawerOpenListener(this,
				stationListLayout, listTopMargin));
		this.stationDrawer.setOnDrawerCloseListener(new ReminderDrawerCloseListener(this));
		this.stationDrawer.setOnDrawerScrollListener(new ReminderDrawerScrollListener(this,
				stationListLayout, listTopMargin));
		stationList = (ListView) findViewById(R.id.mapListview);
		busNoLabel = (TextView) findViewById(R.id.BusNoLabel);
		gpsCheckBox = (CheckBox) findViewById(R.id.GPScheckBox);

		this.countryCode = getResources().getConfiguration().locale.getCountry();
		this.languageCode = getResources().getConfiguration().locale.getLanguage();

		this.stations = new ArrayList();
		this.stationList.setDivider(null);
		stationList.setDividerHeight(0);
		stationList.setOnItemClickListener(this);

		Log.v("ReminderActivity", "ReminderActivity onCreate routeno: " + routeNo);
		// The static listener and context are set before getInstance so that query results come
		// back to this activity's onSuccess.
		DatabaseHelper.listener = this;
		DatabaseHelper.context = this;
		this.stationDataManager = DatabaseHelper.getInstance();
		QueryResult q = new QueryResult();
		// Single quotes are doubled so that a route or bound containing an apostrophe stays inside
		// its SQL literal. Ordering by stop_seq makes list positions follow the route.
		q.query = "select * from kmb_routestopfile join kmb_rs_stopinfo on" + " (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code  )"
				+ "where  kmb_routestopfile.route_no = '" + this.routeNo.replace("'", "''") + "' and kmb_routestopfile.bound = '" + this.routeBound.replace("'", "''") + "' " + " order by stop_seq asc";
		this.stationDataManager.queryAsync(q);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Stores the current default locale under "reminderLanguage".
		SharedPreferences.Editor editor = this.getSharedPreferences("reminderLanguage", Context.MODE_PRIVATE).edit();
		editor.putString("language", Locale.getDefault().getLanguage());
		editor.putString("country", Locale.getDefault().getCountry());
		editor.commit();

		serviceIntent = new Intent(this, ReminderService.class);
		
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		gpsCheckBox.setOnCheckedChangeListener(new ReminderCheckedChangeListener(this));

		Bundle bundle = this.getIntent().getExtras();

		// With "fromList" true, the running service is stopped and ReminderRefreshTask runs 500 ms
		// later on a Timer thread.
		if (bundle != null) {
			boolean reset = bundle.getBoolean("fromList", false);
			if (reset) {
				this.stopService(serviceIntent);
				Timer refresh = new Timer();
				refresh.schedule(new ReminderRefreshTask(this), 500);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		this.stationAdapter = null;
		this.stations = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		if (this.stationDrawer.isOpened() == false) {
			showMapClick(this.showMapButton);
			this.pendingScroll = true;
			this.pendingPosition = position;
		}

		if(googleMap != null) {
			HashMap station = stationAdapter.getItemMap(position);
			LatLng latLng = new LatLng(
					(Double) station.get("latitude"), 
					(Double) station.get("longitude"));
			googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 16.0f ));
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {

			double lat = location.getLatitude();
			double lon = location.getLongitude();

			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString("Latitude", lat + "");
			editor.putString("Longitude", lon + "");
			editor.commit();

			
			if (location.getAccuracy() < 0 || location.getAccuracy() > 500) {
				return;
			}
			
			if (stations.size() > 0) {

				int closestStation = 0;
				// Starting value for the nearest-stop scan; the first stop closer than this
				// replaces it.
				double closestDistance = 999999.0d;
				for (int i = 0; i < this.stations.size(); ++i) {
					HashMap station = (HashMap) this.stations.get(i);

					double stationLat = (Double) station.get("latitude");
					double stationLng = (Double) station.get("longitude");
					double distance = distanceMeters(stationLat, stationLng,
							location.getLatitude(), location.getLongitude());
					if (distance < closestDistance) {
						closestDistance = distance;
						closestStation = i;
					}
				}
				// Only a stop within 250 m counts. For example, nearest index 5 at 120 m moves
				// currentIndex from 3 to 5, but leaves it at 7 if already there. Location updates
				// to this listener then stop.
				if(closestDistance < 250.0) {
					if (this.currentIndex < closestStation)
						this.currentIndex = closestStation;
					this.stationAdapter.notifyDataSetChanged();
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							this.stationList.smoothScrollToPosition(currentIndex);
					}
					locationManager.removeUpdates(this);
				}
			}
			// Reached for every fix that passes the accuracy check, even when no stop is close
			// enough.
			ApiConfig.logGps(this, location);
		}
	}

	@Override
	public void onPause() {
    mapReady = false;
		// Built once in onCreate, so there is always a dialog to dismiss.
		gpsDialog.dismiss();
		// The receiver object stays referenced after this, but onResume always creates and
		// registers a new one.
		if(serviceReceiver != null) {
			Log.v("ReminderService", "Reminder  unregisterReceiver");
			unregisterReceiver(serviceReceiver);
		}
		super.onPause();
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onResume() {
		Log.v("ReminderActivity", "ReminderActivity onResume routeno: " + routeNo + " " + isServiceRunning());
		try {
			// The checkbox mirrors whether the service is running; while it runs, the last GPS fix
			// is applied. Any exception is printed, and the receiver registration is then skipped.
			gpsCheckBox.setChecked(isServiceRunning());
			if (isServiceRunning()) {
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				this.onLocationChanged(location);
				
			}
			IntentFilter serviceFilter = new IntentFilter(serviceAction);
			serviceReceiver = new ReminderServiceReceiver(this);
			Log.v("ReminderService", "Reminder  registerReceiver");
			registerReceiver(serviceReceiver, serviceFilter);

		} catch (Exception e) { 
			e.printStackTrace();
		}
		super.onResume();
  	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Toggles the drawer. When opening it, the stops are queried again only if the map is ready,
	 * so onSuccess can redraw the markers; the drawer opens either way.
	 */
	public void showMapClick(View view) {
		if (this.stationDrawer.isOpened()) {
			this.stationDrawer.animateClose();
		} else {
			
			if(googleMap != null) {
				DatabaseHelper.listener = this;
				DatabaseHelper.context = this;
				stationDataManager = DatabaseHelper.getInstance();
				QueryResult q = new QueryResult();
				q.query = "select * from kmb_routestopfile join kmb_rs_stopinfo on" +
						" (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code  )" +
						"where  kmb_routestopfile.route_no = '" + this.routeNo.replace("'", "''") + "' " +
						"and kmb_routestopfile.bound = '" + this.routeBound.replace("'", "''") + "' " +
						" order by stop_seq asc";
				stationDataManager.queryAsync(q);
			}
			this.stationDrawer.animateOpen();
		}
	}
}
