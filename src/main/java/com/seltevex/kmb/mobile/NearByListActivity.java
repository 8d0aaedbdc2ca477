/*
 * Lists bus routes with a stop close to the device and ranks them by live departure data. Each
 * resume resets its flags, registers network location updates and starts a repeating timer; the
 * first usable fix stores the position and runs an asynchronous database query for routes whose
 * stops fall in a small box around it. onSuccess turns the rows into routeList and, unless
 * departure data has already loaded, sends a request built from the routes whose stop sequence
 * includes "0". onResult parses the reply and moves routes matching a departure record to the
 * front. The progress bar and the no-record view are switched after every path, and onPause undoes
 * the registrations.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.QueryResult;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByListActivity extends KmbMapFragmentActivity implements
		LocationListener, AdapterView.OnItemClickListener, OnMapReadyCallback,
		UpdateListener, DatabaseListener {

	private SupportMapFragment mapFragment;
		
	private ListView listView;
	private ProgressBar progressBar;
	private View noRecordView;
	private LocationManager locationManager;
	
	private DatabaseHelper dbHelper;
	
	
	private Timer refreshTimer;
	SlidingDrawer mapSlidingDrawer;
	RelativeLayout nearByAllListLayout;
	boolean firstLocationUpdate;

	Button showMapButton;

	String countryCode;
	String languageCode;
	
	/**
	 * One map per route and bound: "stopNo" holds the route number, "stopName*" the destination,
	 * "origin*" the origin in three languages, plus "bound" and "stop_code".
	 */
	ArrayList<HashMap<String, String>> routeList = new ArrayList<HashMap<String, String>>();
	/**
	 * Entries of the "response" array from the latest server reply; cleared at the start of each
	 * reply and of each new list query.
	 */
	ArrayList<JSONObject> departureDataList = new ArrayList<JSONObject>();
	
	RelativeLayout frameLayout = null;
	
	/**
	 * Set once a server reply carries departure entries; while true onSuccess sends no further
	 * request, and onResume clears it.
	 */
	boolean departureDataLoaded = false;

	
	
	GoogleMap googleMap = null;
	
	Handler handler;
	
	boolean dataRequestPending = false;
	
	boolean savedLocationUsed = false;
	
	
	
	/**
	 * Shows the built-in location dot but hides its button, since userLocationBtnPress handles
	 * recentring; the camera starts at a fixed position at zoom 8.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.setMyLocationEnabled(true);
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		LatLng pos = new LatLng(22.309466, 114.170136);
		this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 8));
		
		this.googleMap.setOnMyLocationChangeListener(new NearByLocationListener(this));
		
		this.googleMap.setOnCameraChangeListener(new NearByCameraChangeListener(this));
	}
	
	/**
	 * Stops location updates and the refresh timer; a cancelled Timer cannot be scheduled again,
	 * so onResume builds a new one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.locationManager.removeUpdates(this);
		this.refreshTimer.cancel();
		// Closing an open drawer also restores the list's margins to zero and the button's
		// background.
		if(this.mapSlidingDrawer.isOpened()){
			this.mapSlidingDrawer.close();
			this.showMapButton.setBackgroundResource(R.drawable.search_showbusstoponmap_selector);
			RelativeLayout.LayoutParams listRlp=(RelativeLayout.LayoutParams)this.nearByAllListLayout.getLayoutParams();
			listRlp.setMargins(0, 0, 0, 0);		
			this.nearByAllListLayout.setLayoutParams(listRlp);
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the flags makes the next location fix rerun the nearby query and fetch
		// departures again.
		this.firstLocationUpdate = true;
		this.departureDataLoaded = false;
		this.dataRequestPending = false;
		// The spinner is shown only when there is nothing to display, so a refresh keeps old rows
		// visible.
		if (routeList == null || routeList.size() == 0)
			progressBar.setVisibility(View.VISIBLE);

		Configuration config=getResources().getConfiguration();
		countryCode=config.locale.getCountry();
		languageCode=config.locale.getLanguage();
		
		// These are static, so async database results go to whichever activity set them last; this
		// activity must set them on every resume to receive onSuccess.
		DatabaseHelper.listener = this;

		DatabaseHelper.context = this;

		// Zero time and distance limits ask for every update; only the first usable fix is acted
		// on because of firstLocationUpdate.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0, 0, this);
		handler = new NearByLocationHandler(this);
		
		refreshTimer = new Timer(true);
		// A daemon timer that fires at once and then every 60000 ms, that is once a minute.
		refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this),
                0, 60000);
	}

	/**
	 * Stored under "GPSError_Reminder" in the "KMB" preferences; true means the GPS prompt has
	 * been shown and should not be shown again.
	 */
	public void setGpsErrorReminder(boolean e) {
		SharedPreferences.Editor appLogSP = getSharedPreferences("KMB", MODE_PRIVATE).edit();
		appLogSP.putBoolean("GPSError_Reminder", e);
		appLogSP.commit();
	}

	public boolean isGpsErrorReminder() {
		return getSharedPreferences("KMB", MODE_PRIVATE).getBoolean("GPSError_Reminder",
				false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_nearby_list_layout);
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);
		mapFragment.getMapAsync(this);
		firstLocationUpdate = true;
		dbHelper = DatabaseHelper.getInstance();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		progressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		noRecordView = findViewById(R.id.noRecordView);

		nearByAllListLayout = (RelativeLayout)findViewById(R.id.nearByAllListLayout);
		int paddingBottom=nearByAllListLayout.getPaddingBottom();
		
		mapSlidingDrawer=(SlidingDrawer) this.findViewById(R.id.mapSlidingDrawer);
		// The drawer's layout height is read here and handed to the open listener.
		int drawerHeight=mapSlidingDrawer.getLayoutParams().height;
		mapSlidingDrawer.setOnDrawerOpenListener(new NearByDrawerOpenListener(this, drawerHeight));
		mapSlidingDrawer.setOnDrawerCloseListener(new NearByDrawerCloseListener(this));
		mapSlidingDrawer.setOnDrawerScrollListener(new NearByDrawerScrollListener(this));
		
		showMapButton=(Button)findViewById(R.id.showMapButton);
		showMapButton.setOnClickListener(new NearByDrawerToggleListener(this));
		
		listView = (ListView) findViewById(R.id.nearByAllListView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new NearByListAdapter(this));

		frameLayout = (RelativeLayout)findViewById(R.id.frameLayout1);

		// Posted so it runs on the UI thread after onCreate returns, not while the views are being
		// set up.
		frameLayout.post(new PaddingPoster(this));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the reminder lets the GPS prompt appear again the next time the activity is
		// created.
		setGpsErrorReminder(false);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, P2PResultActivityGroup.class);
		Bundle extras = new Bundle();
		// position indexes routeList directly, so the list's rows must follow routeList's order.
		HashMap<String, String> route = routeList.get(position);
		extras.putString("routeno", route.get("stopNo"));
		extras.putString("bound", route.get("bound"));
		intent.putExtras(extras);


		// RouteSelection is set statically before the next activity starts. The route number comes
		// from the "stopNo" key.
		RouteSelection.routeNo = route.get("stopNo");
		// The route is also stored statically in RouteSelection, and refreshed, before the next
		// screen starts.
		RouteSelection.bound = route.get("bound");
		RouteSelection.refresh();

		startActivity(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.e("KMB", "onScrollStarted new MapView onLocationChanged");
		// A null fix just ends loading and shows the no-record view if nothing has been listed.
		if (location == null) {
			progressBar.setVisibility(View.GONE);
			if (routeList.size() == 0)
				noRecordView.setVisibility(View.VISIBLE);
			else
				noRecordView.setVisibility(View.INVISIBLE);
		} else {
			if (firstLocationUpdate) {

				progressBar.setVisibility(View.VISIBLE);
				noRecordView.setVisibility(View.INVISIBLE);

				double lat = location.getLatitude();
				double lng = location.getLongitude();
				
				Log.v("longlat", "" + lng + " " + lat);
				
				// A (0, 0) fix is taken as no position: the flag stays true so the next fix tries
				// again.
				if (lat != 0 || lng != 0)
				{
					// update current latlng
					SharedPreferences.Editor pref = getSharedPreferences("KMB", MODE_PRIVATE).edit();
					// Saved as strings via string concatenation, for example "1.0".
					pref.putString("Latitude", lat+"");
					pref.putString("Longitude", lng+"");
					pref.commit();
					
					// stop coordinates are stored scaled and offset, so the search box is converted the same way
					String q = "select kmb_routestopfile.subarea, group_concat(kmb_routestopfile.stop_seq,',') as seq, "
								+ "kmb_routestopfile.route_no, kmb_routestopfile.bound, origin,origin_cn,origin_chi, destination,destination_cn,destination_chi "
								+ "from kmb_routestopfile "
								+ "join kmb_routeboundmaster on (kmb_routestopfile.route_no =   kmb_routeboundmaster.route_no AND kmb_routestopfile.bound =   kmb_routeboundmaster.bound_no   ) "
								+ "join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code   ) "
								+ "where  kmb_rs_stopinfo.lat > '"+((lat-0.002712) * 17 + 29)+"' AND kmb_rs_stopinfo.lat < '"+((lat+0.002712) * 17 + 29)+"' AND "
								+ "kmb_rs_stopinfo.lng > '"+((lng-0.003108) * 13 + 23)+"' AND kmb_rs_stopinfo.lng < '"+((lng+0.003108) * 13 + 23)+"' "
								+ "group by kmb_routestopfile.route_no, kmb_routestopfile.bound  ";
					Log.v("SQL", q);
		
					QueryResult qr = new QueryResult();
					qr.query = q;
					// The error field carries the "LIST" tag that onSuccess checks to recognise
					// this query.
					qr.error = "LIST";
					dbHelper.queryAsync(qr);
					// Cleared only after a query is queued, so later fixes do not rerun the search
					// until onResume resets it.
					firstLocationUpdate = false;
					
					ApiConfig.logGps(this, location);
				}

			}
		}
	}


	@Override
	public void onProviderDisabled(String provider) {
		// The dialog appears once per reminder flag; its buttons are handled by listener objects
		// built with this activity.
		if (!isGpsErrorReminder()) {
			setGpsErrorReminder(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("GPS")
					.setMessage(
							getString(R.string.openGPS)
									).setCancelable(false)
					.setPositiveButton(getString(R.string.enter),
							new LocationSettingsDialogListener(this))
					.setNegativeButton(getString(R.string.cancel),
							new DialogCancelListener(this));
			final AlertDialog b = builder.create();
			b.show();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * A failed request ends loading the same way as a finished one: the spinner hides and the
	 * no-record view follows whether routeList is empty.
	 */
	@Override
	public void onFailure() {
		progressBar.setVisibility(View.GONE);
		if(routeList.size()==0)
			noRecordView.setVisibility(View.VISIBLE);
		else
			noRecordView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFinished() {
		progressBar.setVisibility(View.GONE);
		if(routeList.size()==0)
			noRecordView.setVisibility(View.VISIBLE);
		else
			noRecordView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Parses the server reply, which must be JSON with a "response" key; a JSON null response
	 * leaves departureDataList empty and routeList unchanged.
	 */
	@Override
	public void onResult(UpdateTask task) {

		Log.e("KMB", "onScrollStarted new MapView load from server done");
		
		byte[] result = task.getData();

		JSONObject json;
		try {

			json = new JSONObject(new String(result));
			Object response = json.get("response");

			Log.e("", "didFinishReceived");
			departureDataList.clear();
			Log.e("", new String(result));
			if (response != JSONObject.NULL) {
				JSONArray array = json.getJSONArray("response");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					departureDataList.add(obj);
				}
				
			}

			if (departureDataList.size() > 0) {

				Log.e("KMB", "onScrollStarted new MapView have departure data");

				departureDataLoaded = true;
				// routes with departure data are listed first
				ArrayList nearByList = (ArrayList) routeList.clone();

				routeList.clear();

				ArrayList inbound = new ArrayList();
				ArrayList outbound = new ArrayList();

				for (int i = 0; i < nearByList.size(); i++) {
					HashMap<String, String> m = (HashMap<String, String>) nearByList
							.get(i);

					// find matched record on departure list
					boolean isExists = false;
					// A route matches a record when the route number equals "route_no" and the
					// English origin equals "origin"; the first match ends the search, and a
					// record that fails to read is logged and skipped.
					for (int j = 0; j < departureDataList.size(); j++) {
						try {
							JSONObject record = departureDataList.get(j);

							String nearByCode = (String) m.get("stopNo");
							String serviceCode = record.getString("route_no");

							if (nearByCode.equals(serviceCode)
									&& ((String) m.get("origin_en")).equals(record.getString("origin"))) {
								inbound.add(m);
								isExists = true;
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!isExists)
						outbound.add(m);
				}

				routeList.addAll(inbound);
				routeList.addAll(outbound);

			}

			if (listView.getAdapter() != null)
				listView.invalidateViews();
			
			ApiConfig.handleResponse(this, json);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs even after a JSONException, so loading always ends here.
		progressBar.setVisibility(View.GONE);
		if (routeList.size() == 0)
			noRecordView.setVisibility(View.VISIBLE);
		else
			noRecordView.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onSuccess(QueryResult qr) {

		// Only results tagged "LIST" are handled; any other result just ends loading.
		if (qr.error.equals("LIST")) {

			routeList.clear();
			departureDataList.clear();
			Cursor dataCursor = qr.cursor;
			if (dataCursor != null)
			{
				String stopCodes = "";
				
				if (!dataCursor.isClosed()) {
					dataCursor.moveToFirst();
					
					for (int i = 0; i < dataCursor.getCount(); i++) {
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("stopNo", dataCursor.getString(dataCursor.getColumnIndex("route_no")));
						m.put("stopName", dataCursor.getString(dataCursor.getColumnIndex("destination_chi")));
						m.put("stopName_cn", dataCursor.getString(dataCursor.getColumnIndex("destination_cn")));
						m.put("stopName_en", dataCursor.getString(dataCursor.getColumnIndex("destination")));
						m.put("origin", dataCursor.getString(dataCursor.getColumnIndex("origin_chi")));
						m.put("origin_cn", dataCursor.getString(dataCursor.getColumnIndex("origin_cn")));
						// The English origin is kept under "origin_en" because onResult compares
						// it with the departure record's "origin".
						m.put("origin_en", dataCursor.getString(dataCursor.getColumnIndex("origin")));
						m.put("bound", dataCursor.getString(dataCursor.getColumnIndex("bound")));
						m.put("stop_code", dataCursor.getString(dataCursor.getColumnIndex("subarea")));
			
						String seqList = dataCursor.getString(dataCursor.getColumnIndex("seq"));
						Log.e("", "seq: "+seqList);
						
						String[] seqLists = seqList.split(",");
						
						// Sorting the sequence numbers lets binarySearch look for "0" below.
						Arrays.sort(seqLists, new NumericStringComparator(this));
						
						
						routeList.add(m);
						
						// Only routes whose matching stops include sequence "0" go into the
						// request, written as route::origin.
						if (Arrays.binarySearch(seqLists, "0") >= 0) {
							// append to stop code list
							stopCodes +=  dataCursor.getString(dataCursor.getColumnIndex("route_no"));
							stopCodes +=  "::"+dataCursor.getString(dataCursor.getColumnIndex("origin"));
						}
						
						// moveToNext here is what advances the cursor; ";;" separates entries and
						// is added only after a row that contributed one and only when another row
						// follows, so rows R1 (has 0), R2 (none), R3 (has 0) give
						// "R1::O1;;R3::O3".
						if (dataCursor.moveToNext())
							if (Arrays.binarySearch(seqLists, "0") >= 0) {
								stopCodes += ";;";
							}
					}
			
			
					dataCursor.close();
			
					// Sorted after all rows are read, so the list shows once in its final order.
					Collections.sort(routeList, new StopNoComparator(this));
					if(listView.getAdapter() != null)
						listView.invalidateViews();
				}
				if (!departureDataLoaded) {
					
					UpdateTask task = new UpdateTask();
					String country = getResources().getConfiguration().locale.getCountry();
					String language = getResources().getConfiguration().locale.getLanguage();
					String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
					
					// Stays "0" if the package's version cannot be read.
					String version = "0";
					try {
						version =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// This local shadows the field, which keeps the raw locale language; zh with
					// TW or HK maps to zh-tw, zh with CN to zh-cn and everything else to en.
					String languageCode = "en";
					
					if(country.equals("TW")&&language.equals("zh")){
						languageCode="zh-tw";
					}else if(country.equals("HK")&&language.equals("zh")){
						languageCode="zh-tw";
					}else if(country.equals("CN")&&language.equals("zh")){
						languageCode="zh-cn";
					}else{
						languageCode = "en";
					}
					
					// The format arguments fill departureV3Url's placeholders in this order:
					// language, app version, encoded device model, device id; the encoded stop
					// list is appended after.
					task.url = String.format(
							ApiConfig.departureV3Url,
							languageCode,
							version,
							URLEncoder.encode("Android_" + android.os.Build.MODEL),
							DeviceIdentity.getDeviceId(this));
					task.url += URLEncoder.encode(stopCodes);
					Log.v("KMB", task.url);
					Log.e("KMB", "onScrollStarted new MapView prepare to location information from server");
					// The task is given this activity, which implements UpdateListener.
					NetworkTask nt =new NetworkTask(this, task);
					nt.execute();
				}
				else
				{
                    // Departure data is already loaded, so only the loading state is updated.
                    Log.e("KMB", "onScrollStarted new MapView is null");

                    progressBar.setVisibility(View.GONE);
					if(routeList.size()==0)
						noRecordView.setVisibility(View.VISIBLE);
					else
						noRecordView.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				 progressBar.setVisibility(View.GONE);
				 if(routeList.size()==0)
					 noRecordView.setVisibility(View.VISIBLE);
				 else
					 noRecordView.setVisibility(View.INVISIBLE);
			}				
		}else{
			
			progressBar.setVisibility(View.GONE);
			if(routeList.size()==0)
				noRecordView.setVisibility(View.VISIBLE);
			else
				noRecordView.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Runs the pause and resume steps directly, which restarts updates and the timer and resets
	 * the flags so the next fix reruns the search.
	 */
	public void refreshButtonClick(View v) {
		onPause();
		onResume();
	}

	public void userLocationBtnPress(View v) {
		Button btnCurLoc = (Button) this.findViewById(R.id.userLocationButton);
		// getMyLocation is null until the map has a fix, in which case nothing happens; otherwise
		// the camera pans at the current zoom.
		Location myLocation = googleMap.getMyLocation();
		if (myLocation != null)
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
	}



}
