/*
 * Lists bus routes that run directly from one picked area to another. onCreate reads the areas,
 * optional stop codes and map coordinates from the intent, then loads matching routes from the
 * local database. When a point or stop is given, it drops routes with no stop in the picked area
 * within 250 m of that point, and keeps the full list if the filter removes every route. It sorts
 * the results by fare, then by stop count, moves the cheapest and fewest-stops routes to the top
 * and shows them through RouteListAdapter. A network request listing every route and bound pair
 * returns favourites that mark rows with a star; finding no route at all leads to the interchange
 * search.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.seltevex.advertisement.AdBanner;
import com.seltevex.advertisement.AdBannerListener;
import com.seltevex.kmb.mobile.KmbActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.kmb.mobile.interchange.SearchInterchangeResultActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends KmbActivity implements AdBannerListener, UpdateListener {

	private String startPoint;
	private String endPoint;
	/**
	 * Stop codes, possibly null; onCreate uses them for a side's location only when no map point
	 * was given.
	 */
	private String startStopCode;
	private String endStopCode;
	private String startSearchArea;
	private String endSearchArea;
	
	private ListView resultList;
	
	private DatabaseHelper db;
	
	/**
	 * Route maps with route_no, bound, fare, count and special, shared by reference with
	 * RouteListAdapter.
	 */
	ArrayList results;
	/**
	 * Set as a side effect of indexOfCheapest and indexOfFewestStops, then reinserted at the top
	 * by promoteBestRoutes.
	 */
	private HashMap cheapestRoute;
	private HashMap fewestStopsRoute;
	
	/**
	 * Refilled by onResult; the adapter compares each entry's route_no and bound_no against the
	 * rows.
	 */
	ArrayList favouriteRoutes;
	
	/**
	 * Coordinates in millionths of a degree, where 0 means no map point was chosen.
	 */
	int startLatE6 = 0;
	int startLngE6 = 0;
	int endLatE6 = 0;
	int endLngE6 = 0;
	
	/**
	 * Metres, compared with Location.distanceTo, which also returns metres.
	 */
	private int nearbyRadius = 250;
	
	Location startLocation = null;
	Location endLocation = null;
	
	private int columnWidth;
	
	// Escapes single quotes of a value placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	// Walks the route's stops backwards from the destination area and counts the stops back to the boarding area
	private int countStopsBetweenAreas(String route_no, String bound, String fromArea, String toArea)
	{
		int count = 0;
		Boolean foundStart = false;
		Boolean counting = false;
		// Expects the route to have at least one stop, since the do-while reads the first row
		// before checking. Example: if stops 1 to 5 lie in areas A, A, B, C, C, then with fromArea
		// A and toArea C the walk goes 5 C (count 0), 4 C (0), 3 B (1), 2 A (2, then 3 and stop),
		// and returns 3.
		String sql = "select  stop_seq , area from kmb_routestopfile where route_no='"+escapeSql(route_no)+"' and bound = '"+escapeSql(bound)+"' order by stop_seq desc";
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();
		do
		{
			if (cursor.getString(cursor.getColumnIndex("area")).equals(toArea))
			{
				foundStart = true;
				count = 0;
			}
			else
			{
				// Once counting is on it stays on; a later row in toArea resets count to 0, but
				// counting goes on from there.
				if (foundStart) counting = true;
			}
			if (counting) count++;
			if (counting)
			{
				if (cursor.getString(cursor.getColumnIndex("area")).equals(fromArea))
				{
					count++;
					break;
				}
			}
			
		} while (cursor.moveToNext());
		cursor.close();
		return count;
	}
	
	/**
	 * Reads the special column of every matching kmb_businfo row and keeps the last one; the route
	 * is special unless that value is null or "0".
	 */
	private Boolean isSpecialBus(String route_no)
	{
		String special = "";
        String sql = "select * from kmb_businfo where busno='"+escapeSql(route_no)+"'";
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();
		for (int i=0; i<cursor.getCount(); i++)
		{
			special = cursor.getString(cursor.getColumnIndex("special"));
			cursor.moveToNext();
		}
		cursor.close();
		if (special == null || special.equals("0"))
			return false;
		else
			return true;
	}
	
	private void sortByFare()
    {
        // Collections.sort is stable, so the later sortByCount keeps this fare order among routes
        // with equal counts.
        Collections.sort(results, new FareComparator(this));
    }
	
	/**
	 * Removes, in place, each route that routePassesLocations rejects.
	 */
	private void filterRoutesByLocation(Location startLocation, Location endLocation)
	{
		for (int i = 0; i < results.size(); i++)
		{
			HashMap route = (HashMap) results.get(i);
			if (!routePassesLocations((String)route.get("route_no"),
					(String)route.get("bound"),
					startLocation,
					endLocation))
			{
				results.remove(i);
				// Stepping back re-checks the element that shifted into slot i after the removal.
				i--;
			}
		}
	}
	
	/**
	 * Adds one map per route and bound that the area search table links from fromArea to toArea,
	 * grouped so each pair appears once with its highest fares. Each route costs two more queries,
	 * one for its stop count and one for its special flag. If no row matches, results stays
	 * unchanged, and onCreate then turns to the interchange search.
	 */
	private void loadRoutes(String fromArea, String toArea)
	{
		String sql = "select kmb_routestopfile.route_no,kmb_routestopfile.bound,"
			+ " max(normal_fare) as normal_fare,max(air_cond_fare) as air_cond_fare"
			+ " from kmb_areasearchfile"
			+ " join kmb_routestopfile on"
			+ " ("
			+ "  kmb_areasearchfile.from_area = kmb_routestopfile.area"
			+ " and  kmb_areasearchfile.route_no = kmb_routestopfile.route_no"
			+ " and  kmb_areasearchfile.bound = kmb_routestopfile.bound"
			+ " ) "
			+ " where from_area = '"+escapeSql(fromArea)+"'"
			+ " and to_area = '"+escapeSql(toArea)+"'"
			+ " and  kmb_routestopfile.area = '"+escapeSql(fromArea)+"'"
			+ " group by kmb_routestopfile.route_no,kmb_routestopfile.bound"
			+ "  order by kmb_routestopfile.route_no,kmb_routestopfile.bound";
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return;
		try
		{
			do
			{
				String route_no;
				String bound;
				HashMap route = new HashMap();
				route_no = cursor.getString(cursor.getColumnIndex("route_no"));
				bound = cursor.getString(cursor.getColumnIndex("bound"));
				route.put("route_no", route_no);
				route.put("bound", bound);
				Double normal_fare = cursor.getDouble(cursor.getColumnIndex("normal_fare"));
				Double aircond_fare = cursor.getDouble(cursor.getColumnIndex("air_cond_fare"));
				// The air-conditioned fare wins when it is above 0.1, so a stored 0 falls back to
				// the normal fare; for example, 0.0 and 4.2 give 4.2.
				if (aircond_fare > 0.1) route.put("fare", aircond_fare);
				else route.put("fare", normal_fare);
				route.put("count", countStopsBetweenAreas(route_no,bound,fromArea,toArea));
				route.put("special", isSpecialBus(route_no));
				results.add(route);
			} while (cursor.moveToNext());
			cursor.close();
		}
		catch (Exception ex)
		{
			cursor.close();
		}
	}
	
	/**
	 * Joins the route's stops to their stop info and checks whether any stop in START_AREA lies
	 * within nearbyRadius of startLocation, and any stop in END_AREA within it of endLocation.
	 * With both locations given, both sides must match; with one given, only that side counts;
	 * with neither, or with no cursor, the result is false.
	 */
	private boolean routePassesLocations(String route_no,
									  String bound,
									  Location startLocation,
									  Location endLocation)
	{
		Boolean start_flag = false;
		Boolean end_flag = false;
		
		String sql = "select * from kmb_routestopfile "
			+ "join kmb_rs_stopinfo on"
			+ " (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code "
			+ " ) "
			+ "where "
			+ " kmb_routestopfile.route_no = '" + escapeSql(route_no) + "'"
			+ " and kmb_routestopfile.bound = '" + escapeSql(bound) + "' "
			+ " order by stop_seq asc";
		
		Cursor cursor = db.rawQuery(sql);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (int i=0; i<cursor.getCount(); i++)
			{
				double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
				double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
				
				// stop coordinates are stored offset and scaled
				Location busStopLocation = new Location("BUS_LOCATION");
				busStopLocation.setLatitude((lat-29.0)/17.0);
				busStopLocation.setLongitude((lng-23.0)/13.0);
				
				String area = cursor.getString(cursor.getColumnIndex("area"));
				// Stops in neither picked area are skipped; onCreate sets START_AREA and END_AREA
				// from the chosen points.
				if (area.equals(RouteSelection.START_AREA))
				{
					if (startLocation != null && startLocation.distanceTo(busStopLocation) < nearbyRadius)
					{
						Log.v("checkBusRouteList", "busNo: "+ route_no+"  startLocation:"+i);
						start_flag = true;
					}
				}
				else if (area.equals(RouteSelection.END_AREA))
				{
					if (endLocation != null && endLocation.distanceTo(busStopLocation) < nearbyRadius)
					{
						Log.v("checkBusRouteList", "busNo: "+ route_no+"  endLocation:"+i);
						end_flag = true;
					}
				}
				cursor.moveToNext();
			}
			
			cursor.close();
			
			if (startLocation != null && endLocation != null)
			{
				if (start_flag && end_flag)
				{
					Log.v("checkBusRouteList", "busNo: "+ route_no+"  001");
					return true;
				}
				else
				{
					Log.v("checkBusRouteList", "busNo: "+ route_no+"  002");
					return false;
				}
			}
			else if (startLocation != null && endLocation == null)
			{
				if (start_flag)
				{
					Log.v("checkBusRouteList", "busNo: "+ route_no+"  003");
					return true;
				}
				else
				{
					Log.v("checkBusRouteList", "busNo: "+ route_no+"  004");
					return false;
				}
			}
			else if (startLocation == null && endLocation != null)
			{
				if (end_flag)
				{
					Log.v("checkBusRouteList", "busNo: "+ route_no+"  005");
					return true;
				}
				else
				{
					Log.v("checkBusRouteList", "busNo: "+ route_no+"  006");
					return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null when no cursor or no row comes back; only the first row is read.
	 */
	private Location getStopLocation(String stopCode)
	{
		Location result = null;
		String selectSQL = "select lat,lng From kmb_rs_stopinfo" +
				" WHERE stop_code = '" + escapeSql(stopCode) + "'";
		Cursor cursor = db.rawQuery(selectSQL);
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			Double old_latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
			// Uses the same decoding as routePassesLocations; for example, a stored lat of 408.1
			// gives (408.1 - 29) / 17 = 22.3.
			Double longitude = (cursor.getDouble(cursor.getColumnIndex("lng")) - 23.0) / 13.0;
			Double latitude = (old_latitude - 29.0) / 17.0;
			
			result = new Location("GET_LOCATION");
			result.setLatitude(latitude);
			result.setLongitude(longitude);
		}
		if (cursor != null) cursor.close();
		return result;
	}

    private void sortByCount()
    {
        Collections.sort(results, new CountComparator(this));
    }
	
	/**
	 * After the sorts the list is ordered by count, so the fewest-stops route is usually at index
	 * 0. Example: if cheapest is 2 and fewest is 0, index 2 and then index 0 are removed, fewest
	 * is inserted at 0 and cheapest is inserted at 0, which gives [cheapest, fewest, rest]. That
	 * fills the adapter's two special rows.
	 */
	private void promoteBestRoutes()
	{
		int cheapestIndex = indexOfCheapest();
		int fewestStopsIndex = indexOfFewestStops();
		
		// If one route is both cheapest and fewest, its single copy is removed and the same map is
		// inserted twice, so it fills rows 0 and 1.
		if (cheapestIndex == fewestStopsIndex)
		{
			results.remove(cheapestIndex);
			results.add(0, fewestStopsRoute);
			results.add(0, cheapestRoute);
		}
		else
		{
			// Removing the higher index first keeps the lower index pointing at the same element.
			if (cheapestIndex > fewestStopsIndex)
			{
				results.remove(cheapestIndex);
				results.remove(fewestStopsIndex);
			}
			else
			{
				results.remove(fewestStopsIndex);
				results.remove(cheapestIndex);
			}
			
			results.add(0, fewestStopsRoute);
			results.add(0, cheapestRoute);
		}
	}
	
	/**
	 * Also stores the winning map in cheapestRoute. The strict > keeps the earliest of equal
	 * fares, and an empty list returns 0.
	 */
	private int indexOfCheapest()
	{
		int result = 0;
		for (int i=0; i<results.size(); i++)
		{
			HashMap r = (HashMap) results.get(i);
			if (cheapestRoute == null)
			{
				cheapestRoute = r;
				result = i;
			}
			else
			{
				if ((Double)cheapestRoute.get("fare") > (Double)r.get("fare"))
				{
					cheapestRoute = r;
					result = i;
				}
			}
		}
		return result;
	}
	
	/**
	 * Also stores the winning map in fewestStopsRoute; the strict > keeps the earliest of equal
	 * counts.
	 */
	private int indexOfFewestStops()
	{
		int result = 0;
		for (int i=0; i<results.size(); i++)
		{
			HashMap r = (HashMap) results.get(i);
			if (fewestStopsRoute == null)
			{
				fewestStopsRoute = r;
				result = i;
			}
			else
			{
				if ((Integer)fewestStopsRoute.get("count") > (Integer)r.get("count"))
				{
					fewestStopsRoute = r;
					result = i;
				}
			}
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_search_result_layout);

		Bundle bundle = this.getIntent().getExtras();
		startPoint = bundle.getString("startPoint");
		endPoint = bundle.getString("endPoint");
		// The picked areas are what the location filter and the interchange search compare with.
		RouteSelection.START_AREA = RouteSelection.GET_ON = startPoint;
		RouteSelection.END_AREA = RouteSelection.GET_OFF = endPoint;
		startStopCode = bundle.getString("startStopcode");
		endStopCode = bundle.getString("endStopcode");
		startSearchArea = bundle.getString("startSearchArea");
		endSearchArea = bundle.getString("endSearchArea");
		// A zero default means no map point was chosen for that side.
		startLatE6 = bundle.getInt("map_refine_start_search_latitude_e6", 0);
		startLngE6 = bundle.getInt("map_refine_start_search_longitude_e6", 0);
		endLatE6 = bundle.getInt("map_refine_end_search_latitude_e6", 0);
		endLngE6 = bundle.getInt("map_refine_end_search_longitude_e6", 0);
		
		resultList = (ListView) findViewById(R.id.resultListView);
		results = new ArrayList();
		favouriteRoutes = new ArrayList();
		db = DatabaseHelper.getInstance();
		
		loadRoutes(startPoint, endPoint);

		// This copy is taken before filtering, so the unfiltered routes can be restored if the
		// location filter removes them all.
		final ArrayList originalResults = new ArrayList(results);
		
		// With no direct route, hand over to the interchange search and close this screen.
		if (results.size() == 0) {
			Intent intent = new Intent();
			intent.setClass(SearchResultActivity.this, SearchInterchangeResultActivity.class);
			startActivity(intent);
			finish();
		} else {

			// Either coordinate being non-zero counts as a point; for example, 22300000 and
			// 114170000 give 22.3 and 114.17.
			if (startLatE6 != 0 || startLngE6 != 0) {
				startLocation = new Location("START_SEARCH_LOCATION");
				startLocation.setLatitude(startLatE6 / 1E6);
				startLocation.setLongitude(startLngE6 / 1E6);
			} else {
				startLocation = null;
			}

			if (endLatE6 != 0 || endLngE6 != 0) {
				endLocation = new Location("END_SEARCH_LOCATION");
				endLocation.setLatitude(endLatE6 / 1E6);
				endLocation.setLongitude(endLngE6 / 1E6);
			} else {
				endLocation = null;
			}

			if ((startStopCode != null || endStopCode != null) || (startLocation != null || endLocation != null)) {
				Log.v("GPS", "start stop code " + startStopCode);
				Log.v("GPS", "end stop code " + endStopCode);

				// A map point takes precedence; the stop code fills in only a side without one,
				// and may still leave it null.
				if (startLocation == null) {
					startLocation = getStopLocation(startStopCode);
				}
				if (endLocation == null) {
					endLocation = getStopLocation(endStopCode);
				}

				filterRoutesByLocation(startLocation, endLocation);

				// If the filter removes every route, fall back to the unfiltered list rather than
				// showing nothing.
				if (results.size() == 0) {
					results = originalResults;

					if (results.size() == 0) {
						Intent intent = new Intent();
						intent.putExtra("noRoute", true);
						intent.setClass(SearchResultActivity.this, SearchInterchangeResultActivity.class);
						startActivity(intent);
						finish();
						return;
					}
				}
			}

			if (results.size() != 0) {
				// Both sorts are stable, so the list ends ordered by stop count with ties ordered
				// by fare; for example, (3 stops, $5.8) and (3 stops, $4.2) end up with $4.2
				// first.
				sortByFare();
				sortByCount();
				promoteBestRoutes();
			}

			RouteListAdapter adapter = new RouteListAdapter(this, this, results);
			resultList.setAdapter(adapter);

			UpdateTask task = new UpdateTask();
			String country = this.getResources().getConfiguration().locale.getCountry();
			String lang = this.getResources().getConfiguration().locale.getLanguage();
			Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// version name
			String versionName = "0";
			// versionName stays "0" if the package lookup fails.
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}

			// Chinese locales for TW and HK both use zh-tw, CN uses zh-cn and any other locale
			// uses en.
			if (country.equals("TW") && lang.equals("zh"))
				task.url = String.format(ApiConfig.routeAdUrl, "zh-tw", versionName, URLEncoder.encode("Android_" + android.os.Build.MODEL),
						DeviceIdentity.getDeviceId(SearchResultActivity.this));
			else if (country.equals("HK") && lang.equals("zh"))
				task.url = String.format(ApiConfig.routeAdUrl, "zh-tw", versionName, URLEncoder.encode("Android_" + android.os.Build.MODEL),
						DeviceIdentity.getDeviceId(SearchResultActivity.this));
			else if (country.equals("CN") && lang.equals("zh"))
				task.url = String.format(ApiConfig.routeAdUrl, "zh-cn", versionName, URLEncoder.encode("Android_" + android.os.Build.MODEL),
						DeviceIdentity.getDeviceId(SearchResultActivity.this));
			else
				task.url = String.format(ApiConfig.routeAdUrl, "en", versionName, URLEncoder.encode("Android_" + android.os.Build.MODEL),
						DeviceIdentity.getDeviceId(SearchResultActivity.this));

			// Appends route,bound pairs joined by semicolons after the formatted URL, e.g.
			// "1A,1;2,2".
			for (int i = 0; i < results.size(); i++) {
				HashMap record = (HashMap) results.get(i);
				task.url += record.get("route_no") + "," + record.get("bound");
				if (i < results.size() - 1)
					task.url += ";";
			}

			Log.v("KMB", task.url);

			// The reply arrives in onResult, which refills favouriteRoutes.
			new NetworkTask(SearchResultActivity.this, task).execute();

			resultList.setOnItemClickListener(new SearchResultClickListener(this));
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// In landscape each column takes half the screen width; in portrait it takes the full
			// width.
			if (metrics.widthPixels>metrics.heightPixels) {
				columnWidth = metrics.widthPixels/2;
			} else {
				columnWidth = metrics.widthPixels;
			}
		}
	}

	@Override
	public void onFinished() {
	}

	/**
	 * Parses the reply as JSON and turns each entry of its response array into a favourite map
	 * with acid, hotmob_code, route_no and bound_no. Old favourites are cleared first, and rows
	 * are redrawn only when at least one favourite arrives. A JSONException is printed, and any
	 * entries added before it stay.
	 */
	@Override
	public void onResult(UpdateTask task) {
		byte[] bytes = task.getData();
		try {
			JSONObject json = new JSONObject(new String(bytes));
			JSONArray entries = json.getJSONArray("response");
			
			favouriteRoutes.clear();
			
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				
				HashMap record = new HashMap();
				record.put("acid", entry.get("acid"));
				record.put("hotmob_code", entry.get("hotmob_code"));
				record.put("route_no", entry.get("route_no"));
				record.put("bound_no", entry.get("bound_no"));
				
				favouriteRoutes.add(record);
			}
			
			if (favouriteRoutes.size() > 0) {
				resultList.invalidateViews();
			}
			
			ApiConfig.handleResponse(this, json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the screen; the View parameter fits a handler wired from a layout's onClick.
	 */
	public void backBtnPress(View v) {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.adBannerLayout);
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPopupClosed(AdBanner ad) {
	}

	@Override
	public void didFailLoadAdImage(View ad) {
	}

	@Override
	public void didFinishLoadAdImage(View ad) {
	}

}
