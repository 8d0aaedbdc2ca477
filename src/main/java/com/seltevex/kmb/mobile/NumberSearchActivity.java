/*
 * Shows the bus route list for number search: onCreate issues an asynchronous SQL query tagged
 * "NUM", and onSuccess keeps the returned cursor and starts NumberSearchLoadThread. loadRoutes and
 * sortRoutes turn cursor rows into HashMap entries in routeList. The four filter buttons each
 * rebuild a list from routeList, keeping rows whose busNo starts with the typed text and whose
 * flag matches. Each button hands that list to routeAdapter and records its choice in filterMode,
 * so pressing the same button again returns to the plain prefix list. Tapping a row publishes its
 * route number and bound to RouteSelection and opens P2PResultActivityGroup.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltevex.eta.EtaListener;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequestType;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.QueryResult;
import com.seltevex.kmb.mobile.engine.RouteSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

public class NumberSearchActivity extends KmbActivity implements AdapterView.OnItemClickListener, EtaListener, DatabaseListener 
{
	ListView routeListView;
	EditText searchEditText;
	ProgressBar progressBar;
	/**
	 * Full, unfiltered list of row maps; the filter buttons copy from it and never modify it, and
	 * onDestroy sets it to null.
	 */
	ArrayList routeList;
	NumberSearchAdapter routeAdapter;
	private ImageView airportButton;
	private ImageView specialButton;
	private ImageView overnightButton;
	private ImageView raceButton;
	private DatabaseHelper queryManager;
	int filterMode; // 0 is nothing // 1 is airport // 2 is special // 3 is overnight // 4 is racecourse
	Cursor cursor;
	String routesExtra = null;
	private ArrayList allRouteKeys = new ArrayList();
	private ArrayList inboundRouteKeys = new ArrayList();
	private ArrayList outboundRouteKeys = new ArrayList();
	
	private int panelWidth;

	final Handler uiHandler = new NumberSearchHandler(this);
	
	/**
	 * Filled in onCreate from EtaManager's saved stop ids; raceBtnPress compares busNo values
	 * against these entries.
	 */
	ArrayList favRoutes;
		
	/**
	 * Replaces routeList with one map per cursor row, from the first row to the last, and appends
	 * each row's key to the key lists. On an empty cursor the first getString throws, the catch
	 * only prints the stack trace, and routeList stays empty. A failure part-way keeps the rows
	 * read so far.
	 */
	void loadRoutes(Cursor c) {
		routeList = new ArrayList();
		HashMap map;
		try {
			c.moveToFirst();
			do {
				map = new HashMap();
				map.put("busNo", c.getString(c.getColumnIndex("route_no")));
				Log.v("sort","("+c.getString(c.getColumnIndex("route_no"))+")"+c.getString(c.getColumnIndex("route_no")).length());
				map.put("stationName", c.getString(c.getColumnIndex("destination_chi")));
				map.put("bound", c.getString(c.getColumnIndex("bound_no")));
				String isNight = c.getString(c.getColumnIndex("night"));
				String isHorse = c.getString(c.getColumnIndex("racing"));
				String isSpecial = c.getString(c.getColumnIndex("special"));
				String isAirline = c.getString(c.getColumnIndex("airport"));
				// Flag columns come from the left-joined kmb_businfo table and are null when a
				// route has no row there; defaulting them to "0" lets the filters call equals("1")
				// without a null check.
				if(isNight == null)isNight = "0";
				if(isHorse == null)isHorse = "0";
				if(isSpecial == null)isSpecial = "0";
				if(isAirline == null)isAirline = "0";
				map.put("isNight", isNight);
				map.put("isHorse", isHorse);
				map.put("isSpecial", isSpecial);
				map.put("isAirline", isAirline);
				map.put("stationName_en", c.getString(c.getColumnIndex("destination")));
				map.put("stationName_cn", c.getString(c.getColumnIndex("destination_cn")));
				
				// Keys are "route_no,bound_no" strings, e.g. "1A,1". Every key goes to
				// allRouteKeys; bound "1" also goes to inboundRouteKeys, and any other bound goes
				// to outboundRouteKeys.
				allRouteKeys.add(c.getString(c.getColumnIndex("route_no")) + "," + c.getString(c.getColumnIndex("bound_no")));
				if (c.getString(c.getColumnIndex("bound_no")).equals("1")) {
					inboundRouteKeys.add(c.getString(c.getColumnIndex("route_no")) + "," + c.getString(c.getColumnIndex("bound_no")));
				} else {
					outboundRouteKeys.add(c.getString(c.getColumnIndex("route_no")) + "," + c.getString(c.getColumnIndex("bound_no")));
				}
				
				if (routeList != null) {
					routeList.add(map);
				}
			} while (c.moveToNext());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts routeList in place with BusNoComparator; if the sort throws, the exception is only
	 * logged.
	 */
	final void sortRoutes() {
		BusNoComparator comparator = new BusNoComparator(this);
		try {
			Collections.sort((ArrayList) routeList, comparator);
			Log.v("sort", "fin");
		} catch (Exception e) {
			Log.v("Sorting Failed", e.toString());
		}
	}

	//********************************   DatabaseListener Methods   ***********************************************//
	
	@Override
	public void onFailure() 
	{
		Log.e("KMB", "didFailSQL");
	}

	@Override
	public void onSuccess(QueryResult result) 
	{
		// The error field acts as a request tag here: only results tagged "NUM", as set in
		// onCreate, are handled, and any other result is ignored.
		if (result.error.equals("NUM")) 
		{
			// The cursor is stored on the field before the thread starts, since the thread is
			// given only this activity.
			cursor = result.cursor;
			NumberSearchLoadThread thread = new NumberSearchLoadThread(this);
			thread.start();
		}
	}

	//********************************   EtaListener Methods   ***********************************************//
	
	@Override
	public void onEtaResult(JSONArray result, EtaRequestType requestType, Object anObject) 
	{
		// ETAGET results are only logged; other request types are ignored.
		if(requestType == EtaRequestType.ETAGET)
		{
			Log.v("_forRouteBounds", result+ "");
		}
	}
	
	//********************************   View Listeners and UILogic Methods   *************************************//
	
	public void airportBtnPress(View v) 
	{
		// Does nothing until NumberSearchHandler has created routeAdapter.
		if (routeAdapter == null) return;
		// Each filter button toggles. Pressing it while another mode or none is active shows the
		// matching rows and selects its mode; pressing it again while it is active shows every
		// prefix match and sets filterMode back to 0. The reset branch is the same in all four
		// buttons.
		if (filterMode != 1) {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				
				// The prefix test tries the typed text in lower and upper case, so typing "e"
				// matches "E11"; an empty search matches every row.
				if ((map.get("isAirline")).equals("1") && ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase()))) {
					tempList.add(map);
				}
			}
			// Only the filtered copy goes to the adapter, so routeList still holds every row for
			// the next filter.
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 1;
			// Only the active button gets its _select drawable; the others are reset to their
			// plain drawables.
			airportButton.setBackgroundResource(R.drawable.airport_button_select);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		} else 
		{
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase())) 
				{
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 0;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)  
	{
		super.onCreate(savedInstanceState);
		// Pending ETA requests are cleared and this activity becomes EtaManager's listener, so ETA
		// results arrive in onEtaResult.
		EtaManager.getInstance().clearRequests();
		EtaManager.getInstance().setListener(this);
		this.setContentView(R.layout.new_number_search_layout);

		filterMode = 0;
		searchEditText = (EditText)this.findViewById(R.id.search_NumberText);
		
		routeListView = (ListView)this.findViewById(R.id.searchNumberListView);
		progressBar = (ProgressBar)this.findViewById(R.id.numberProgress);
		airportButton = (ImageView)this.findViewById(R.id.AirPortbutton);
		specialButton = (ImageView)this.findViewById(R.id.Specialbutton);
		overnightButton = (ImageView)this.findViewById(R.id.Overnightbutton);
		raceButton = (ImageView)this.findViewById(R.id.Racebutton);
				
		favRoutes = EtaManager.getInstance().getSavedStopIds(this);
		routeList = new ArrayList();
		 routesExtra = this.getIntent().getStringExtra("routes");
		// DatabaseHelper keeps its listener and context in static fields, so they are assigned
		// before getInstance and the query; onResume assigns the listener again.
		DatabaseHelper.listener = this;    
        DatabaseHelper.context = this;
        this.queryManager = DatabaseHelper.getInstance();
        
        QueryResult queryResult = new QueryResult();
        queryResult.error = "NUM";
        // The left join keeps every route bound even when kmb_businfo has no matching busno, which
        // is where the null flags handled in loadRoutes come from.
        queryResult.query = "SELECT * FROM kmb_routeboundmaster left join kmb_businfo on " +
        					"(kmb_routeboundmaster.route_no = kmb_businfo.busno) " +
        					"ORDER BY kmb_routeboundmaster.route_no";
        queryManager.queryAsync(queryResult);
		
		routeListView.setOnItemClickListener(this);
		searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
		
		searchEditText.addTextChangedListener(new BusNoTextWatcher(this));
		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Landscape uses half the screen width and portrait the full width: 1280x720 gives 640,
		// and 720x1280 gives 720.
		panelWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels / 2 : dm.widthPixels;
	}

	@Override
	public void onDestroy() 
	{
	    // Releases the list, views, adapter and cursor references before super.onDestroy().
	    routeList.clear();
		routeList = null;
		routeListView = null;
		searchEditText = null;
		airportButton = null;
		specialButton = null;
		overnightButton = null;
		raceButton = null;
		routeAdapter = null;
		cursor = null;
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		// position indexes the adapter's current data, which may be a filtered copy, so the map is
		// taken from routeAdapter rather than routeList.
		HashMap selectedItem = routeAdapter.getHashMap(position);
		Intent nextPage = new Intent();
		nextPage.setClass(this, P2PResultActivityGroup.class);
		
		Bundle tempBundle = new Bundle();
		tempBundle.putString("routeno", (String) selectedItem.get("busNo"));
		tempBundle.putString("bound", (String) selectedItem.get("bound"));
		tempBundle.putString("startStopCode", (String) selectedItem.get("startStopCode"));
		tempBundle.putString("endStopCode", (String) selectedItem.get("endStopCode"));
		
		nextPage.putExtras(tempBundle);
		
		// RouteSelection is static shared state; routeNo and bound are set before refresh() so the
		// refresh sees the chosen route, and all of this happens before the next activity starts.
		RouteSelection.routeNo = (String)selectedItem.get("busNo");
		RouteSelection.bound = (String)selectedItem.get("bound");
		RouteSelection.refresh();
		
		startActivity(nextPage);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// The soft keyboard is hidden only if the search field has focus when the screen is
		// paused.
		if(searchEditText.hasFocus())
		{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		searchEditText.clearFocus();
		// DatabaseHelper.listener is a single static field, so the activity reclaims it each time
		// it returns.
		DatabaseHelper.listener = this;
		
		Log.v("KMB","onResume routes " + routesExtra);
		// Only when no "routes" extra was passed, setting the field to its own text fires its
		// TextWatchers again, including BusNoTextWatcher, without changing what was typed.
		if (routesExtra == null)
		searchEditText.setText(searchEditText.getText());
	    	LinearLayout adBannerLayout = (LinearLayout) findViewById(R.id.adBannerLayout); 
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
 
	/**
	 * Same toggle as the airport button, for mode 3 and the isNight flag.
	 */
	public void overnightBtnPress(View v) 
	{
		if (routeAdapter == null) return;
		if (filterMode != 3) {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((map.get("isNight")).equals("1") && ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase()))) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 3;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button_select);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		} else {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase())) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 0;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		}
	}

	/**
	 * Mode 4 here keeps rows whose busNo equals one of the favRoutes entries and also starts with
	 * the typed text; the break adds each row at most once even if favRoutes repeats a value.
	 */
	public void raceBtnPress(View v) {
		if (routeAdapter == null) return;
		if (filterMode != 4) {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				for(int j=0; j<favRoutes.size(); j++)
				{
					if (((String) map.get("busNo")).equals(favRoutes.get(j)) && ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase()))) 
					{
						tempList.add(map);
						break;
					}
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 4;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button_select);
		} else {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase())) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 0;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		}
	}
	
	/**
	 * Uses the same mode 4 and racecourse drawables as raceBtnPress but selects by the isHorse
	 * flag. Both methods share filterMode, so pressing either one while mode 4 is active returns
	 * to 0.
	 */
	public void raceBtnPress1(View v) {
		if (routeAdapter == null) return;
		if (filterMode != 4) {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((map.get("isHorse")).equals("1") && ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase()))) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 4;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button_select);
		} else {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase())) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 0;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		}
	}
	
	/**
	 * Same toggle for mode 2 and the isSpecial flag.
	 */
	public void specialBtnPress(View v) 
	{
		if (routeAdapter == null) return;
		if (filterMode != 2) {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((map.get("isSpecial")).equals("1") && ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase()))) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 2;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno_select);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		} else {
			ArrayList tempList = new ArrayList();
			for (int i = 0; i < routeList.size(); i++) {
				HashMap map = (HashMap) routeList.get(i);
				if ((((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toLowerCase())) || ((String)map.get("busNo")).startsWith(searchEditText.getText().toString().toUpperCase())) {
					tempList.add(map);
				}
			}
			routeAdapter.setData(tempList);
			routeAdapter.notifyDataSetChanged();
			filterMode = 0;
			airportButton.setBackgroundResource(R.drawable.airport_button);
			specialButton.setBackgroundResource(R.drawable.search_special_buttno);
			overnightButton.setBackgroundResource(R.drawable.overnight_button);
			raceButton.setBackgroundResource(R.drawable.racecourse_button);
		}
	}
	
	
}
