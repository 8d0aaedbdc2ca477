/*
 * Shows a two-leg bus journey as one sectioned list: the first route's stops up to and including
 * the interchange stop, then the second route's stops from the interchange onward. onCreate copies
 * the chosen routes from RouteSelection, builds both stop lists from the local database, and wraps
 * them as header/list pairs for InterchangeListAdapter. It also starts three passenger-info
 * requests and an ETA request. Each stop is a HashMap whose keys (names, fares, stop code, route,
 * bound, seq, lat/lng, nearest flags) are shared by the query, location and click code. Location
 * and ETA callbacks change those maps and the found flags in place, then ask the list view to
 * redraw.
 */
package com.seltevex.kmb.mobile.interchange;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.cache.ConnectionManager;
import com.seltevex.cache.RequestResult;
import com.seltevex.eta.EtaListener;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequestType;
import com.seltevex.kmb.mobile.AdvancedListView.AmazingListView;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.lbs.LbsManager;
import com.seltevex.kmb.mobile.direct.ResultDetailImageActivity;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.QueryResult;
import com.seltevex.kmb.mobile.engine.ReportLogger;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.ScaleHelper;
import com.seltevex.kmb.mobile.holder.ArrivalRowHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InterchangeListActivity extends Activity implements android.widget.AdapterView.OnItemClickListener,
        EtaListener, DatabaseListener
{

    /**
     * Stop ids read back from EtaManager in onEtaResult and compared against both route numbers.
     */
    private ArrayList routeList;
    private TextView firstRouteLabel;
    private TextView secondRouteLabel;
    AmazingListView interchangeListView;
    private InterchangeListAdapter adapter;
    String country;
    String language;
    private String defaultLocale;
    private String firstRouteNo;
    private String firstBound;
    /**
     * A stop_seq value, compared as text with each row's stop_seq to end the first trip.
     */
    private String firstInterchangeStop;
    private String secondRouteNo;
    private String secondBound;
    /**
     * Zero-based row position, as text, in the second route's stop_seq-ordered rows where the
     * second trip begins; it is parsed for each row, so a non-numeric value throws
     * NumberFormatException whenever there are rows.
     */
    private String interchangeIndex;
    private DatabaseHelper database;
    /**
     * Rows of the two trips, each a HashMap built by the query methods; the location code flags
     * stops in place inside these maps.
     */
    ArrayList firstTripStops;
    ArrayList secondTripStops;
    View pressedBell;
    private int panelWidth;
    private Button noticeButton = null;

    /**
     * Passenger-info payloads for routes 1, 2 and 3 of the selection, set only by setImageBytes
     * and null until then.
     */
    byte mapImage1[] = null;
    byte mapImage2[] = null;
    byte mapImage3[] = null;
    /**
     * Row styles understood by styleRow.
     */
    private final int modeNormal = 0;
    private final int modeSelected = 1;
    private final int modeAlternate = 2;
    /**
     * Set to true by ETA replies when a route appears in the returned list; nothing here sets them
     * back to false.
     */
    boolean firstRouteFound;
    boolean secondRouteFound;

    public InterchangeListActivity() {
        firstRouteFound = false;
        secondRouteFound = false;
    }

    /**
     * Returns the first position whose nearest_current_location flag is true, or -1. Every map
     * must carry that key, because a missing one fails on unboxing; both query methods always set
     * it.
     */
    private int findNearestIndex(ArrayList stops) {
        for(int i = 0; i < stops.size(); i++) {
            Boolean nearest = (Boolean)((HashMap)stops.get(i)).get("nearest_current_location");
            if(nearest.booleanValue())
                return i;
        }

        return -1;
    }

    /**
     * Runs the joined route-stop query for one route and bound, ordered by stop_seq, and copies
     * each row into a HashMap. Rows are added until one whose stop_seq text equals
     * firstInterchangeStop; that row is included, tagged isInterChange, and ends the scan.
     * Example: with stops 1 to 10 and firstInterchangeStop "4", four maps are returned; if no
     * stop_seq matches, every stop is returned.
     */
    private ArrayList queryStopsUntilInterchange(String routeNo, String bound, String locale) {
        ArrayList arraylist = new ArrayList();
        Cursor cursor = database.rawQuery((new StringBuilder()).append("SELECT kmb_rs_stopinfo.lat, kmb_rs_stopinfo.lng, kmb_routestopfile.* FROM kmb_routestopfile INNER JOIN kmb_rs_stopinfo ON (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code) where kmb_routestopfile.route_no = ").append(DatabaseUtils.sqlEscapeString(routeNo)).append(" and kmb_routestopfile.bound =").append(DatabaseUtils.sqlEscapeString(bound)).append(" ORDER BY kmb_routestopfile.stop_seq").toString());
        cursor.moveToFirst();
        int i;
        // Never changes inside the loop, so every row starts with its nearest flag false until
        // updateNearestCurrentLocation sets it.
        boolean flag;
        i = 0;
        flag = false;
        while(true) {
	        // Reached after the last row when no interchange stop matched; the cursor is closed on
	        // both exits.
	        if(i >= cursor.getCount())
            {
                cursor.close();
                break;
            }
            HashMap hashmap = new HashMap();
            hashmap.put("stationName", cursor.getString(cursor.getColumnIndex("stop_name_chi")));
            hashmap.put("stationName_en", cursor.getString(cursor.getColumnIndex("stop_name")));
            hashmap.put("stationName_cn", cursor.getString(cursor.getColumnIndex("stop_name_cn")));
            hashmap.put("price", cursor.getString(cursor.getColumnIndex("air_cond_fare")));
            hashmap.put("hotPrice", cursor.getString(cursor.getColumnIndex("normal_fare")));
            hashmap.put("area", cursor.getString(cursor.getColumnIndex("area")));
            hashmap.put("stop_code", cursor.getString(cursor.getColumnIndex("subarea")));
            // Kept as text for the comparison with firstInterchangeStop, while seq stores the same
            // column as an Integer.
            String stopSeq = cursor.getString(cursor.getColumnIndex("stop_seq"));
            hashmap.put("routeno", routeNo);
            hashmap.put("bound", bound);
            hashmap.put("seq", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("stop_seq"))));

            // Stored as strings; updateNearestCurrentLocation parses them with Double.valueOf.
            String lat = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lat"));
            String lng = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lng"));
            hashmap.put("lat", lat);
            hashmap.put("lng", lng);
            hashmap.put("nearest_current_location", Boolean.valueOf(flag));
            
            // the first trip ends at the interchange stop
            if(stopSeq.equals(firstInterchangeStop)) {
                hashmap.put("isInterChange", "1");
                arraylist.add(hashmap);
				cursor.close();
				break;
            } else {
                arraylist.add(hashmap);
               	cursor.moveToNext();
            }
	        i++;
       	}

        return arraylist;
    }

    /**
     * Applies the grey, pin-hidden style; showPlainRow restores the white style.
     */
    void showSelectedRow(ArrivalRowHolder holder) {
        styleRow(holder, modeSelected);
    }

	/**
	 * Recolours a row's background and its price and station labels, and sets the pin icon's
	 * visibility for the given mode.
	 */
	private void styleRow(ArrivalRowHolder holder, int mode)
    {
        RelativeLayout rowLayout = holder.getRelativeLayoutRli();
        TextView priceLabel = holder.getBusPriceLabel();
        TextView stationNameLabel= holder.getStationNameLabel();
        ImageView ivPinIcon = holder.getBusArrowYellowIcon();
        // Mode 0 gives a plain white row with the pin hidden, 1 a grey row with the pin hidden, 2
        // a grey row with the pin shown.
        if(mode != modeNormal){
            rowLayout.setBackgroundColor(Color.GRAY);
            priceLabel.setTextColor(Color.WHITE);
            stationNameLabel.setTextColor(Color.WHITE);
            if(mode == modeSelected){
                ivPinIcon.setVisibility(View.INVISIBLE);
            }
            else{
                ivPinIcon.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            rowLayout.setBackgroundColor(Color.WHITE);
            priceLabel.setTextColor(Color.BLACK);
            stationNameLabel.setTextColor(Color.BLACK);
            ivPinIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps at most one stop flagged as nearest across both trips. When each list has a flagged
     * stop, the farther one is cleared along with its stored distance, and a tie keeps the first
     * trip's stop. Example: first 300, second 200 gives dist2 < dist1, so the first trip's flag is
     * cleared. This relies on updateNearestCurrentLocation having stored a distance with each
     * flag.
     */
    void resolveNearestConflict(ArrayList firstStops, ArrayList secondStops) {
        int firstIndex = findNearestIndex(firstStops);
        int secondIndex = findNearestIndex(secondStops);
        if(firstIndex != -1 && secondIndex != -1) {
            double dist1 = (Double) ((HashMap) firstStops.get(firstIndex)).get("nearest_current_location_distance");
            double dist2 = (Double) ((HashMap) secondStops.get(secondIndex)).get("nearest_current_location_distance");
            if(dist2 >= dist1) {
                ((HashMap) secondStops.get(secondIndex)).put("nearest_current_location", Boolean.valueOf(false));
                ((HashMap) secondStops.get(secondIndex)).remove("nearest_current_location_distance");
            } else {
                ((HashMap) firstStops.get(firstIndex)).put("nearest_current_location", Boolean.valueOf(false));
                ((HashMap) firstStops.get(firstIndex)).remove("nearest_current_location_distance");
            }
        }
    }

    /**
     * Runs the same joined query for the second route and keeps the rows from position
     * interchangeIndex onward, counting from zero in stop_seq order. Unlike the first trip, the
     * cut point is a row position, not a stop_seq value. Example: interchangeIndex "3" with eight
     * rows keeps rows 3 to 7, five maps, the first tagged isInterChange; an index at or past the
     * row count yields an empty list.
     */
    private ArrayList queryStopsFromInterchange(String routeNo, String bound, String locale) {
        boolean started = false;
        ArrayList arraylist = new ArrayList();
        Cursor cursor = database.rawQuery((new StringBuilder()).append("SELECT kmb_rs_stopinfo.lat, kmb_rs_stopinfo.lng, kmb_routestopfile.* FROM kmb_routestopfile INNER JOIN kmb_rs_stopinfo ON (kmb_routestopfile.subarea = kmb_rs_stopinfo.stop_code) where kmb_routestopfile.route_no = ").append(DatabaseUtils.sqlEscapeString(routeNo)).append(" and kmb_routestopfile.bound =").append(DatabaseUtils.sqlEscapeString(bound)).append(" ORDER BY kmb_routestopfile.stop_seq").toString());
        cursor.moveToFirst();
        int i = 0;
        // the second trip starts at the interchange stop
        for(int j = 0; (i < cursor.getCount()); j++) {
            // A map is built for every row but added only once started is true.
            HashMap hashmap = new HashMap();
            if(j == Integer.parseInt(interchangeIndex)) {
                hashmap.put("isInterChange", "1");
                started = true;
            }
            if(started) {
                hashmap.put("stationName", cursor.getString(cursor.getColumnIndex("stop_name_chi")));
                hashmap.put("stationName_en", cursor.getString(cursor.getColumnIndex("stop_name")));
                hashmap.put("stationName_cn", cursor.getString(cursor.getColumnIndex("stop_name_cn")));
                hashmap.put("area", cursor.getString(cursor.getColumnIndex("area")));
                hashmap.put("price", cursor.getString(cursor.getColumnIndex("air_cond_fare")));
                hashmap.put("hotPrice", cursor.getString(cursor.getColumnIndex("normal_fare")));
                hashmap.put("stop_code", cursor.getString(cursor.getColumnIndex("subarea")));
                hashmap.put("routeno", routeNo);
                hashmap.put("bound", bound);
                hashmap.put("seq", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("stop_seq"))));
                if(j == Integer.parseInt(interchangeIndex))
                    hashmap.put("isInterChange", "1");
                String lat = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lat"));
                String lng = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lng"));
                hashmap.put("lat", lat);
                hashmap.put("lng", lng);
                hashmap.put("nearest_current_location", Boolean.valueOf(false));
                arraylist.add(hashmap);
            }
            i++;
            cursor.moveToNext();
        }

        cursor.close();
        return arraylist;
    }

    void showPlainRow(ArrivalRowHolder holder) {
        styleRow(holder, modeNormal);
    }

    /**
     * Flags the stop in the list that is closest to the current location, measured with
     * LbsManager.distanceFrom on coordinates converted by ScaleHelper. Starting the bound at 750
     * means stops farther than 750 are never chosen, and a distance of -1 is skipped. Because the
     * test is <=, a later stop at an equal distance replaces an earlier one: distances 800, 500,
     * 500 choose index 2.
     */
    void updateNearestCurrentLocation(ArrayList stops) {
        double distanceToNearestStop = 750D;
        int nearestIndex = -1;
        int j = 0;
        // find the stop closest to the current location, within 750
        while(j < stops.size()) {
            HashMap hashmap = (HashMap)stops.get(j);
            double busLat = ScaleHelper.getInstance().toYScale(Double.valueOf((String)hashmap.get("lat")));
            double busLng = ScaleHelper.getInstance().toXScale(Double.valueOf((String)hashmap.get("lng")).doubleValue());
            double distance = LbsManager.getInstance().distanceFrom(busLat, busLng);
            ReportLogger.getInstance().logLocation("InterchangeListActivity.updateBusListNearestCurrentLocation()", "", (new StringBuilder()).append("distance between: ").append(String.valueOf(distance)).toString());
            if(distance != -1D && distance <= distanceToNearestStop) {
                distanceToNearestStop = distance;
                nearestIndex = j;
            }
            j++;
        }
        // All flags and distances are cleared before the winner is set, so at most one stop per
        // list stays flagged and a stale distance never survives.
        for(int k = 0; k < stops.size(); k++) {
            ((HashMap)stops.get(k)).put("nearest_current_location", Boolean.valueOf(false));
            ((HashMap)stops.get(k)).remove("nearest_current_location_distance");
        }

        if(nearestIndex != -1) {
            ((HashMap)stops.get(nearestIndex)).put("nearest_current_location", Boolean.valueOf(true));
            ((HashMap)stops.get(nearestIndex)).put("nearest_current_location_distance", Double.valueOf(distanceToNearestStop));
        }
        ReportLogger.getInstance().logLocation("InterchangeListActivity.updateBusListNearestCurrentLocation()", "", (new StringBuilder()).append("indexOfNearestDistance: ").append(String.valueOf(nearestIndex)).toString());
    }

    @Override
    public void onFailure() {
    }

    /**
     * Stores a response payload in the map image field matching slot 1, 2 or 3; any other slot is
     * ignored.
     */
    public void setImageBytes(RequestResult requestresult, int slot) {
        switch(slot){
            case 1:
                mapImage1 = requestresult.data;
                break;
            case 2:
                mapImage2 = requestresult.data;
                break;
            case 3:
                mapImage3 = requestresult.data;
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(QueryResult queryresult) {
    }

	/**
	 * Sends a passenger-info request for one route and bound; slot says which mapImage field the
	 * reply fills.
	 */
	public void requestRouteInfo(String routeNo, String bound, int slot)
	{
		String url = (new StringBuilder()).append("http://webservice.example/bus_v2/api.php?action=getkmb_routebound_passenger_info&routeno=").append(routeNo).append("&boundno=").append(bound).toString();
		// The slot travels with the callback so each response can be filed under the matching
		// mapImage slot in setImageBytes.
		ConnectionManager.getInstance().executeRequest(url, new InterchangeResultCallback(this, slot), 60000L, 1000, null, true);
	}

    /**
     * Raises the found flags from ETA replies. ETAGET elements are read as text "route,bound"
     * split at the first comma, so "1A,2" gives route 1A and bound 2, and both parts must match.
     * An element without a comma makes substring throw; the catch prints it and skips the
     * remaining elements.
     */
    @Override
    public void onEtaResult(JSONArray jsonarray, EtaRequestType etarequesttype,	Object obj) {
        if(etarequesttype == EtaRequestType.ETAGET) {
            if(jsonarray.length()>0) {
            	try {
            		Log.v("jsonArray_size","~"+jsonarray.length());
	                for(int i = 0; i < jsonarray.length(); i++) {
	                    // only check for first/second trip routes and route bounds
	                    String routeNo = jsonarray.get(i).toString().substring(0, jsonarray.get(i).toString().indexOf(","));
	                    String bound = jsonarray.get(i).toString().substring(jsonarray.get(i).toString().indexOf(",")+1, jsonarray.get(i).toString().length());
	                    
	                    if((routeNo.equals(firstRouteNo)) && (bound.equals(firstBound))){
	                        firstRouteFound = true;
	                    }
	                    if((routeNo.equals(secondRouteNo)) && (bound.equals(secondBound))){
	                        secondRouteFound = true;
	                    }
	                }
            	}  catch(Exception ex) {
            		ex.printStackTrace();
            	}
            }
        } else if(etarequesttype == EtaRequestType.ETAGETALL)
            try {
                if(jsonarray != null) {
                    String routeNo = jsonarray.getJSONObject(0).getString("r_no");
                    EtaManager.getInstance().saveStopIds(this, routeNo);
                }
                routeList = EtaManager.getInstance().getSavedStopIds(this);
                for(int i = 0; i < routeList.size(); i++) {
                    if(firstRouteNo.equals(routeList.get(i)))
                        firstRouteFound = true;
                    if(secondRouteNo.equals(routeList.get(i)))
                        secondRouteFound = true;
                }
                // The reply comes after the list is shown, so the headers are bound again.
                interchangeListView.invalidateViews();
            }
            catch(JSONException e) { }
    }


    /**
     * Shows noticeButton and returns true when the reply's response array has at least one entry.
     * It returns false for a null result, an empty array, or any exception such as a missing key.
     */
    public boolean handleRouteResponse(RequestResult requestresult) {
        if(requestresult != null){
        	try {
        		JSONArray jsonarray  = requestresult.json.getJSONArray("response");
        		if(jsonarray != null && jsonarray.length()>0){
                    noticeButton.setVisibility(View.VISIBLE);
                    return true;
                }
                else{
                    return false;
                }
        	}catch (Exception  e) {
                Log.e("TAG", "msg: " + e.getMessage());
                return false;
			}
        } else{
            return false;
        }
    }	

	/**
	 * Closes this activity; the View argument fits an onClick handler.
	 */
	public void backBtnPress(View v) {
        finish();
	}

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.new_interchangelist_layout);
        // Assigned before the three requests start, so handleRouteResponse finds the button set.
        noticeButton = (Button)findViewById(R.id.btnNotice_ICL);
        country = getResources().getConfiguration().locale.getCountry();
        language = getResources().getConfiguration().locale.getLanguage();
        defaultLocale = RouteSelection.defaultLocale;
        firstRouteNo = RouteSelection.firstRouteNo;
        firstBound = RouteSelection.firstBound;
        firstInterchangeStop = RouteSelection.firstInterchangeStop;
        secondRouteNo = RouteSelection.secondRouteNo;
        secondBound = RouteSelection.secondBound;
        interchangeIndex = RouteSelection.interchangeIndex;
        
        // Slots 1 to 3 match the first, second and third routes of RouteSelection.
        requestRouteInfo(firstRouteNo, firstBound, 1);
        requestRouteInfo(secondRouteNo, secondBound, 2);
		requestRouteInfo(RouteSelection.thirdRouteNo, RouteSelection.thirdBound, 3);

		noticeButton.setOnClickListener(new PassengerNoticeClickListener(InterchangeListActivity.this));

        interchangeListView = (AmazingListView)findViewById(R.id.interchange_listview);
        firstRouteLabel = (TextView)findViewById(R.id.FirstBusNoLabel);
        secondRouteLabel = (TextView)findViewById(R.id.SecondBusNoLabel);
        
        firstRouteLabel.setText(firstRouteNo);
        secondRouteLabel.setText(secondRouteNo);
        interchangeListView.setDivider(null);
        interchangeListView.setDividerHeight(0);
        // Must come before the two queries, which call rawQuery on this field.
        database = DatabaseHelper.getInstance();
        firstTripStops = queryStopsUntilInterchange(firstRouteNo, firstBound, defaultLocale);
        secondTripStops = queryStopsFromInterchange(secondRouteNo, secondBound, defaultLocale);
        // The listener is registered before requestAllEta so the reply reaches onEtaResult.
        EtaManager.getInstance().setListener(this);
        EtaManager.getInstance().requestAllEta();
        // Sections in trip order, each a Pair of header text and its stop list.
        ArrayList arraylist = new ArrayList();
        arraylist.add(new Pair(getString(R.string.firstTrip), firstTripStops));
        arraylist.add(new Pair(getString(R.string.secondTrip), secondTripStops));

        // A blank white footer at least 100dp tall; onItemClick ignores positions beyond the
        // adapter's items.
        ImageView imageview = new ImageView(this);
        imageview.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100F, getResources().getDisplayMetrics()));
        imageview.setBackgroundColor(getResources().getColor(R.color.White));
        imageview.setImageResource(R.color.White);
        interchangeListView.addFooterView(imageview);
        adapter = new InterchangeListAdapter(this, arraylist);
        interchangeListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_composer_header, interchangeListView, false));
        interchangeListView.setAdapter(adapter);
        interchangeListView.setOnItemClickListener(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Half the width in landscape, full width otherwise: 1920x1080 gives 960, and 1080x1920
        // gives 1080.
        panelWidth = displaymetrics.widthPixels > displaymetrics.heightPixels ? displaymetrics.widthPixels / 2 : displaymetrics.widthPixels;
        // Joins both routes and bounds with " & ": route 1A bound 1 with route 2 bound 2 gives "1A
        // & 1 & 2 & 2".
        String eventLabel = (new StringBuilder()).append(firstRouteNo).append(" & ").append(firstBound).append(" & ").append(secondRouteNo).append(" & ").append(secondBound).toString();
        MainHomeActivity.analytics.trackEvent("\u641C\u5C0B\u7D50\u679C", "\u8F49\u4E58\u641C\u5C0B\u7D50\u679C", eventLabel, -1);
        // LocationUpdateHandler is given this activity; onDestroy removes it and disables
        // LbsManager.
        LbsManager.getInstance().setListener(new LocationUpdateHandler(this));
        LbsManager.getInstance().enable();
        // First pass uses whatever position LbsManager already has. Each list is flagged
        // separately, then resolveNearestConflict leaves at most one flag across both before the
        // redraw.
        updateNearestCurrentLocation(firstTripStops);
        updateNearestCurrentLocation(secondTripStops);
        resolveNearestConflict(firstTripStops, secondTripStops);
        interchangeListView.invalidateViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops location updates and drops the handler, which holds a reference to this activity.
        LbsManager.getInstance().disable();
        LbsManager.getInstance().setListener(null);
    }	

    /**
     * Opens ResultDetailImageActivity for the tapped stop, passing its stop code, route, bound and
     * seq as strings; seq 5 becomes "5".
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Skips positions past the adapter's items, such as the footer.
        if(position < adapter.getCount()){
            HashMap hashmap = adapter.getItemAt(position);
            Intent intent = new Intent();
            intent.setClass(this, ResultDetailImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("stop_code", (String)hashmap.get("stop_code"));
            bundle.putString("routeno", (String)hashmap.get("routeno"));
            bundle.putString("bound", (String)hashmap.get("bound"));
            bundle.putString("seq",(new StringBuilder()).append("").append(hashmap.get("seq")).toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }	

    @Override
    public void onResume()
    {
        super.onResume();
        LinearLayout linearlayout = (LinearLayout)findViewById(R.id.adBannerLayout);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


}
