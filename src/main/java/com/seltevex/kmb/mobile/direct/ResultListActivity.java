/*
 * Shows the stops of one route and bound from the local database, marks the stop nearest the
 * device and shows live arrival times for that stop. onCreate reads the route from RouteSelection
 * and fills stopList, plus shortStopList when start and end areas are set; each stop is a HashMap.
 * It then hands one list to StopListAdapter and starts the ad request, the passenger notice
 * request and location updates. updateNearest picks the nearest stop and subscribes to its arrival
 * times; onEtaResult stores the formatted text in etaText, which bindRow reads when rows are
 * drawn. The first matching push starts the refresh thread and, if a nearest stop was pending from
 * an earlier screen, opens the arrival popup.
 */
package com.seltevex.kmb.mobile.direct;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.cache.ConnectionManager;
import com.seltevex.eta.EtaListener;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequest;
import com.seltevex.eta.EtaRequestType;
import com.seltevex.kmb.mobile.EtaDialogFragment;
import com.seltevex.kmb.mobile.KmbActivity;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.model.LocaleTag;
import com.seltevex.kmb.mobile.lbs.LbsManager;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.ImageLoadListener;
import com.seltevex.kmb.mobile.engine.ImageLoadRequest;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.ReportLogger;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.ScaleHelper;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.kmb.mobile.holder.ArrivalRowHolder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity object is the callback for list scrolling and clicks, arrival-time replies, the
 * ad/update reply and thumbnail loads, so all of them share the fields below.
 */
public class ResultListActivity extends KmbActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EtaListener, UpdateListener, ImageLoadListener {
      
    ListView listView;
    private Button showAllBtn;
    private  TextView showAllBtnText;
    private TextView busNoLabel;
    /**
     * True while the full stop list is in the adapter; showAllBtnPress flips it on each press.
     */
    private boolean showAll; 
    /**
     * Every stop of the route in stop_seq order, one HashMap per stop, filled by loadStops.
     */
    ArrayList stopList;          
    /**
     * Only the stops in the start or end area, filled by loadShortStops when a start area is set.
     */
    ArrayList shortStopList;        
    private DatabaseHelper database;
    private StopListAdapter adapter;
    String routeNo;
    String bound;
    String seq;
    String stopCode;
    String stopNameEn;
    String stopNameCn; 
    String stopNameTc;        
    private String language;
    private String country;
    View rootView;
    /**
     * JSONObjects from the "response" array of the last update reply; onScrollStateChanged matches
     * them to visible stops by stop_code to load thumbnails.
     */
    ArrayList responseItems;
    private ImageView etaIcon;
    /**
     * Set in onCreate: true when the short list is the one first shown.
     */
    boolean shortListMode = false;
    String startStopCode = null;
    String endStopCode = null;
    Button noticeButton = null;
    /**
     * Becomes true once an ETAGETALL reply arrives and is passed to the stop detail screen as
     * "eta_getall".
     */
    private Boolean etaGetAll = false;
    /**
     * Passed to the stop detail screen as "eta_icon"; only replies set it to true.
     */
    Boolean hasEta = false;
    Boolean etaReady = false;
    /**
     * Latest formatted arrival text for the nearest stop; bindRow shows it on the highlighted row
     * and onStop puts back "--".
     */
    String etaText="--";
    String etaTitle;
    /**
     * onCreate first parses it from the stored sequence string, and updateNearest then replaces it
     * with the nearest stop's position in the list; -1 until either happens.
     */
    int nearestIndex = -1;
    /**
     * The RefreshThread started by the first matching push; onDestroy interrupts it.
     */
    private Thread etaThread = null;
    boolean etaStarted = false;
    /**
     * The arrival popup, created at most once per pending nearest stop.
     */
    DialogFragment etaDialog;
    /**
     * Set when the popup is shown so that a later push does not open a second one.
     */
    boolean popupShown = false;
    /**
     * True when onCreate found a stored nearest sequence; it makes the first push scroll to the
     * stop, grow the footer and open the popup.
     */
    boolean nearestPending = false;
    /**
     * The "t" fields of the first three entries of the latest matching push; an entry missing from
     * a reply leaves the older value in place.
     */
    private String time1="";
    private String time2="";
    private String time3="";
    private ImageView footerView;
    /**
     * updateTime of the last matching push; a newer one makes the subscription renew with that
     * time.
     */
    private long lastEtaTime = 0;
    View clickedView;
    boolean locationReady = false;
    /**
     * Cleared whenever updateNearest picks a stop.
     */
    boolean nearestSet = false;

    /**
     * Empty callback; the update reply is handled in onResult.
     */
    @Override
    public void onFinished() {}

    /**
     * Stops a second press from running bookmarkBtnPress while one is in progress.
     */
    private boolean bookmarking = false;
    /**
     * Set by onPause; ETAPUSH replies are ignored while it is true, and onResume refreshes only
     * after a pause.
     */
    private boolean paused = false;   

    /**
     * Side of the square that thumbnails are scaled to: the smaller intrinsic dimension of the
     * star drawable, for example 36 for a 40 by 36 image.
     */
    public static int getStarSize(Context ctx) {
        final Drawable drawable = ctx.getResources().getDrawable(R.drawable.star);
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        return Math.min(width, height);
    }

    /**
     * Any row type other than rowNormal gets the gray arrival style in bindRow.
     */
    void bindEtaRow(ArrivalRowHolder holder) {
        bindRow(holder, rowEta);     
    }
 
    /**
     * Styles one recycled row: rowNormal gives a white row with its bell and no arrival box, and
     * every other value gives a gray row showing etaText. Because rows are reused, each branch
     * sets the visibility of every view it depends on.
     */
    private void bindRow(ArrivalRowHolder holder, int row) {
        RelativeLayout relativeLayoutRli = holder.getRelativeLayoutRli();
        TextView busPriceLabel = holder.getBusPriceLabel();
        TextView stationNameLabel = holder.getStationNameLabel();
        ImageView busArrowIcon = holder.getBusArrowIcon();
        ImageView busArrowYellowIcon = holder.getBusArrowYellowIcon();
        Button bellButton = holder.getBellButton();
        
        TextView etaTextLabel = holder.getEtaTextLabel();
        TextView etaMinuteLabel = holder.getEtaMinuteLabel();
        LinearLayout etaLayout = holder.getEtaLayout();
        
        // rowEta and rowArriving share this branch, so they look the same.
        if (row != rowNormal) {
            relativeLayoutRli.setBackgroundColor(Color.GRAY);
            busPriceLabel.setTextColor(Color.WHITE);
            stationNameLabel.setTextColor(Color.WHITE);
            bellButton.setVisibility(View.INVISIBLE);
            
            etaLayout.setVisibility(View.VISIBLE);
            
            // "Arr" and "Arr/\nDep" are the formatter's literal markers and are swapped for
            // localized strings with the minute label hidden. Other text is shown as it is, with
            // "min" only for "1" and "mins" otherwise, so "5" reads as 5 mins and "--" also keeps
            // the "mins" label.
            if (etaText.equals("Arr")) {
                etaTextLabel.setText(R.string.arr);
                etaMinuteLabel.setVisibility(View.GONE);
            } else if (etaText.equals("Arr/\nDep")) {
                etaTextLabel.setText(R.string.arrdep);
                etaMinuteLabel.setVisibility(View.GONE);
            } else {
                etaTextLabel.setText(etaText);
                if (etaText.equals("1")) {
                    etaMinuteLabel.setText(R.string.min);
                } else {
                    etaMinuteLabel.setText(R.string.mins);
                }
                etaMinuteLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // Plain row: resets the colours and icons a gray row may have left on this recycled
            // view, and hides the arrival box.
            relativeLayoutRli.setBackgroundColor(Color.WHITE);
            busPriceLabel.setTextColor(Color.BLACK);
            stationNameLabel.setTextColor(Color.BLACK);
            busArrowIcon.setVisibility(View.VISIBLE);
            bellButton.setVisibility(View.VISIBLE);
            
            etaLayout.setVisibility(View.GONE);
        }
            
    }

    /**
     * Appends every stop of the route and bound to stopList in stop_seq order, with fares,
     * destination names in three languages and coordinates joined from the stop info table.
     * hasAreaBefore relies on that order. The loop reads the first row before any check, so an
     * empty result throws into onCreate's catch, which finishes the activity.
     */
    private void loadStops(String routeNo, String bound) {
        boolean passedEndArea = false;
        // sqlEscapeString quotes and escapes the route and bound before they are placed in the SQL
        // text.
        Cursor cursor = database.rawQuery("SELECT " +
                            "kmb_rs_stopinfo.lat, " +
                            "kmb_rs_stopinfo.lng, " +
                            "kmb_routestopfile.*, " + 
                            "kmb_routeboundmaster.destination, " +
                            "kmb_routeboundmaster.destination_chi, " +
                            "kmb_routeboundmaster.destination_cn " +
                            "FROM kmb_routestopfile " +
                            "INNER JOIN kmb_routeboundmaster ON (kmb_routestopfile.route_no = kmb_routeboundmaster.route_no AND kmb_routestopfile.bound = kmb_routeboundmaster.bound_no) " +
                            "INNER JOIN kmb_rs_stopinfo ON (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code) " +
                            "where kmb_routestopfile.route_no = " + DatabaseUtils.sqlEscapeString(routeNo) + " " +
                            "and kmb_routestopfile.bound =" + DatabaseUtils.sqlEscapeString(bound) + " " +
                            "ORDER BY kmb_routestopfile.stop_seq");                        

        cursor.moveToFirst();           
        
        do {        
                    
            HashMap aPoint = new HashMap();
            aPoint.put("stationName", cursor.getString(cursor.getColumnIndex("stop_name_chi"))); 
            aPoint.put("stationName_en", cursor.getString(cursor.getColumnIndex("stop_name")));
            aPoint.put("stationName_cn", cursor.getString(cursor.getColumnIndex("stop_name_cn")));
            aPoint.put("price", cursor.getString(cursor.getColumnIndex("air_cond_fare"))); 
            aPoint.put("hotPrice", cursor.getString(cursor.getColumnIndex("normal_fare")));
            aPoint.put("stop_code", cursor.getString(cursor.getColumnIndex("subarea"))); 
            aPoint.put("seq", cursor.getInt(cursor.getColumnIndex("stop_seq"))); 
            
            aPoint.put("GoToName", cursor.getString(cursor.getColumnIndex("destination")));
            aPoint.put("GoToNameCN", cursor.getString(cursor.getColumnIndex("destination_cn")));
            aPoint.put("GoToNameCHI", cursor.getString(cursor.getColumnIndex("destination_chi")));
            
            String area;
            // A start-area stop keeps its area only if no earlier stop holds the end area, and an
            // end-area stop keeps its area only if an earlier stop holds the start area; otherwise
            // "testarea" is stored so it matches neither. Example with areas A, B, A, start A and
            // end B: the first A keeps A, B keeps B because an A comes before it, and the last A
            // becomes "testarea".
            area = cursor.getString(cursor.getColumnIndex("area"));             
            if(area.equals(RouteSelection.startArea)){               
                if(!hasAreaBefore(stopList, stopList.size(), RouteSelection.endArea)) {
                    aPoint.put("area", area);
                } else {
                    aPoint.put("area", "testarea");
                }
            } else if(area.equals(RouteSelection.endArea)) {         
                if(hasAreaBefore(stopList, stopList.size(), RouteSelection.startArea)) {
                    aPoint.put("area", area);
                } else {
                    aPoint.put("area", "testarea");
                }
           } else {
                aPoint.put("area", area);
           }
            
            // This test runs before passedEndArea is set below, so only an earlier end-area stop
            // can flag a start-area stop. A stop whose area matches both areas does not flag
            // itself.
            if(area.equals(RouteSelection.startArea)) {
                // In the A, B, A example only the last A is flagged, because passedEndArea turns
                // true at B.
                if(passedEndArea) { // a start-area stop that comes after an end-area stop
                    aPoint.put("isHaveBeenRed", true);
                }
            }
            
            if(area.equals(RouteSelection.endArea)) {
                passedEndArea = true;
            }
                
            // If either coordinate can't be read, the error is printed and the stop is still
            // added, without "lat" and "lng".
            try{ 
                String lat = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lat"));
                String lng = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lng"));
                aPoint.put("lat", lat); 
                aPoint.put("lng", lng); }
            catch(Exception e1) {
                e1.printStackTrace();
            }
            // Every stop starts unmarked; only updateNearest sets the flag.
            aPoint.put("nearest_current_location", false);
            
            
            stopList.add(aPoint);            
        } while (cursor.moveToNext());
              
        cursor.close();         
    }  
    
    /**
     * Picks the stop closest to the device among those at a distance of at most 750 as
     * distanceFrom measures it, skipping stops for which distanceFrom returns -1. With "<=", a tie
     * goes to the later stop: distances 900, 300 and 300 pick position 2. If a stop is found, the
     * method marks it, stores its seq, stop code and position and subscribes to its arrival times.
     * If none is found, all flags are cleared and the current stop is kept.
     */
    void updateNearest(ArrayList stopList) {
        double shortestDistance = 750.0;
        int indexOfNearestDistance = -1;
        for (int i = 0; i < stopList.size(); ++i) {
            final HashMap item = (HashMap) stopList.get(i);
            final String latStr = (String) item.get("lat");
            // Stored coordinates go through ScaleHelper before the distance is taken, and the
            // scaled values are what get logged.
            double latY = ScaleHelper.getInstance().toYScale(Double.valueOf(latStr));
            final String lngStr = (String) item.get("lng");
            double lngX = ScaleHelper.getInstance().toXScale(Double.valueOf(lngStr));

            final double distanceBetween = LbsManager.getInstance().distanceFrom(latY, lngX);
            ReportLogger.getInstance().logLocation("ResultListActivity.updateBusListNearestCurrentLocation()", "",
                "latitude: " + String.valueOf(latY) + " longitude: " + String.valueOf(lngX) + 
                " GPS latitude: " + LbsManager.getInstance().getLatitude() + " GPS longitude: " + LbsManager.getInstance().getLongitude() +
                " distance between: " + String.valueOf(distanceBetween));

            if ( distanceBetween == -1)
                continue;
            if ( distanceBetween <= shortestDistance ) {
                shortestDistance = distanceBetween;
                indexOfNearestDistance = i;
            }
        }

        // Clears every flag first so that only one stop stays marked after a move.
        for (int i = 0; i < stopList.size(); ++i) {
            ((HashMap) stopList.get(i)).put("nearest_current_location", false);
        }
        
        if (indexOfNearestDistance != -1) {
            HashMap nearestItem = (HashMap) stopList.get(indexOfNearestDistance);
            nearestItem.put("nearest_current_location", true);
            // Kept in RouteSelection so that a later visit starts with this stop pending.
            RouteSelection.nearestSeq = ((HashMap) stopList.get(indexOfNearestDistance)).get("seq").toString(); 
            // nearestIndex is the stop's position in this list, which scrollToNearest and the ETA
            // code use as a list position.
            nearestIndex = indexOfNearestDistance;
            locationReady = true;
            
            // ready to pull ETA for the nearest stop
            seq = ((HashMap) stopList.get(indexOfNearestDistance)).get("seq").toString();
            // Dashes are stripped from the stop code before it is used in the arrival request and
            // the bookmark.
            stopCode = ((HashMap) stopList.get(indexOfNearestDistance)).get("stop_code").toString().replace("-","");
            // The row's next bind copies this stop's names and popup title too.
            nearestSet = false;

            // Replies come back through onEtaResult as ETAPUSH and are kept only if they match
            // these four values.
            EtaManager.getInstance().subscribeEta(this, routeNo, bound, stopCode, seq);
        }
        ReportLogger.getInstance().logLocation("ResultListActivity.updateBusListNearestCurrentLocation()", "",
            "indexOfNearestDistance: " + String.valueOf(indexOfNearestDistance));
    }

    /**
     * Scans the list backwards from atIdx-1 to the start and reports whether any stop's stored
     * "area" equals area. atIdx 0 or 1 with no match gives false; loadStops passes the list size,
     * which covers every stop added so far.
     */
    private boolean hasAreaBefore(ArrayList list, int atIdx, String area) {
        if (atIdx >= 1){
            for (int i=atIdx-1; i>=0; --i){
                HashMap item = (HashMap)list.get(i);           
                Object itemArea = item.get("area");
                if(itemArea.equals(area))
                    return true;
            }
        }
        return false;
    }

    /**
     * Fills shortStopList with the route's stops in the start or end area, in stop_seq order.
     * onCreate calls it only when startArea is set, so it uses the filtered query.
     */
    private void loadShortStops(String routeNo, String bound) {
        String sql;
        if(RouteSelection.startArea.equals(""))
        {
            sql = "SELECT " +
                    "kmb_rs_stopinfo.lat, " +
                    "kmb_rs_stopinfo.lng, " +
                    "kmb_routestopfile.*, " +
                    "kmb_routeboundmaster.destination, " +
                    "kmb_routeboundmaster.destination_chi, " +
                    "kmb_routeboundmaster.destination_cn " +
                    "FROM kmb_routestopfile " +
                    "inner join kmb_routeboundmaster on kmb_routestopfile.route_no = kmb_routeboundmaster.route_no AND kmb_routestopfile.bound = kmb_routeboundmaster.bound_no " +
                    "INNER JOIN kmb_rs_stopinfo ON (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code) " +
                    "where kmb_routestopfile.route_no = " + DatabaseUtils.sqlEscapeString(routeNo) + " " +
                    "and kmb_routestopfile.bound =" + DatabaseUtils.sqlEscapeString(bound) + " " +
                    " ORDER BY kmb_routestopfile.stop_seq";
        }
        else
        {
            sql = "SELECT " +
                    "kmb_rs_stopinfo.lat, " +
                    "kmb_rs_stopinfo.lng, " +
                    "kmb_routestopfile.*, " +
                    "kmb_routeboundmaster.destination, " +
                    "kmb_routeboundmaster.destination_chi, " +
                    "kmb_routeboundmaster.destination_cn " +
                    "FROM kmb_routestopfile " +
                    "inner join kmb_routeboundmaster on kmb_routestopfile.route_no = kmb_routeboundmaster.route_no AND kmb_routestopfile.bound = kmb_routeboundmaster.bound_no " +
                    "INNER JOIN kmb_rs_stopinfo ON (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code) " +
                    "where kmb_routestopfile.route_no = " + DatabaseUtils.sqlEscapeString(routeNo) + " " +
                    "and kmb_routestopfile.bound =" + DatabaseUtils.sqlEscapeString(bound) + " " +
                    " AND (kmb_routestopfile.area = " + DatabaseUtils.sqlEscapeString(RouteSelection.startArea) + " OR kmb_routestopfile.area = " + DatabaseUtils.sqlEscapeString(RouteSelection.endArea) + ")" +
                    " ORDER BY kmb_routestopfile.stop_seq";
        }
        
        // Logs the full SQL, route and areas included.
        Log.v("BusApp", "ResultListActivity getShortBusList sql " + sql);
        
        Cursor cursor = database.rawQuery(sql);
        
        // end-area stops are skipped until the first stop outside the end area
        boolean atarea = false;
        // With no rows the short list stays empty.
        if (cursor.moveToFirst())
        do {            
            // Leading end-area stops are dropped, and once any other stop is seen all later rows
            // are kept. Example with areas B, B, A, A, B, start A and end B: the two leading B
            // stops are dropped and A, A, B are kept.
            boolean isGoodOne = true;
            if((cursor.getString(cursor.getColumnIndex("area")).equals(RouteSelection.endArea))&&(atarea == false))
                isGoodOne = false;
            else
                atarea = true;
            
            if(isGoodOne) {
                
                HashMap aPoint = new HashMap();
                
                if(cursor.getString(cursor.getColumnIndex("area")).equals(RouteSelection.endArea)){
                }
                
                aPoint.put("seq", cursor.getInt(cursor.getColumnIndex("stop_seq"))); 
                aPoint.put("stationName", cursor.getString(cursor.getColumnIndex("stop_name_chi"))); 
                aPoint.put("stationName_en", cursor.getString(cursor.getColumnIndex("stop_name")));
                aPoint.put("stationName_cn", cursor.getString(cursor.getColumnIndex("stop_name_cn")));
                aPoint.put("price", cursor.getString(cursor.getColumnIndex("air_cond_fare"))); 
                aPoint.put("hotPrice", cursor.getString(cursor.getColumnIndex("normal_fare")));
                aPoint.put("stop_code", cursor.getString(cursor.getColumnIndex("subarea")));
                aPoint.put("area", cursor.getString(cursor.getColumnIndex("area")));
                
                aPoint.put("GoToName", cursor.getString(cursor.getColumnIndex("destination")));
                aPoint.put("GoToNameCN", cursor.getString(cursor.getColumnIndex("destination_cn")));
                aPoint.put("GoToNameCHI", cursor.getString(cursor.getColumnIndex("destination_chi")));
                
                String lat = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lat"));
                String lng = cursor.getString(cursor.getColumnIndex("kmb_rs_stopinfo.lng"));
                aPoint.put("lat", lat); 
                aPoint.put("lng", lng);
                // Unlike loadStops, a failed coordinate read here is not caught and ends in
                // onCreate's catch.
                aPoint.put("nearest_current_location", false);
                
                shortStopList.add(aPoint);
            }           
            
        } while (cursor.moveToNext());
              
        cursor.close();         
    }

    /**
     * Draws a row in the plain white style with the bell shown and no arrival box.
     */
    final void bindPlainRow(ArrivalRowHolder holder) {
        bindRow(holder, rowNormal);
    }

    /**
     * Same gray arrival style as bindEtaRow.
     */
    final void bindArrivingRow(ArrivalRowHolder holder) {
        bindRow(holder, rowArriving); 
    }

    /**
     * Row types for bindRow; only rowNormal is told apart from the other two.
     */
    private final int rowNormal = 0;
    private final int rowEta = 1;
    private final int rowArriving = 2;

    /**
     * Scrolls using nearestIndex as a list position.
     */
    public void scrollToNearest() {
        listView.setSelection(nearestIndex);
    }
    
    /**
     * Parses the update reply bytes as JSON and replaces responseItems with its "response" array;
     * a JSON null response leaves the list empty. Rows are redrawn only when items arrived, while
     * ApiConfig.handleResponse always gets the whole object. A parse error before the clear keeps
     * the older items.
     */
    @Override
    public void onResult(UpdateTask task) {
        try {
            JSONObject json = new JSONObject(new String(task.getData()));
            Object response = json.get("response");
            responseItems.clear();
            if (response != JSONObject.NULL) {
                JSONArray arr = json.getJSONArray("response");
                for (int i=0; i<arr.length(); ++i) {
                    JSONObject newItem = arr.getJSONObject(i);
                    responseItems.add(newItem);
                }
            }
            if (responseItems.size() > 0) {
                listView.invalidateViews();
            }
            ApiConfig.handleResponse(this, json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * pos is the adapter position given to load() in onScrollStateChanged. Subtracting the first
     * visible position gives the child view, for example pos 12 with position 9 at the top gives
     * child 3. The holder position check skips a row that has been reused for another stop, and
     * the image is scaled to the star's square size before it becomes the arrow button background.
     */
    @Override
    public void onImageLoaded(ImageLoadRequest req, Drawable drawable, long pos) {
        Log.v("BusApp", "returnImage");
        if (listView != null) {
            View v = listView.getChildAt((int) pos - listView.getFirstVisiblePosition());
            if (v != null) {
                ArrivalRowHolder holder = (ArrivalRowHolder) v.getTag();
                if (holder.position == pos) {
                    Button button = (Button)v.findViewById(R.id.arrow);
                    int starPixelSize = getStarSize(this);
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                    bm = Bitmap.createScaledBitmap(bm, starPixelSize, starPixelSize, false);
                    drawable = new BitmapDrawable(bm);
                    ((BitmapDrawable)drawable).setTargetDensity(LocaleTag.getDensity(this));
                    button.setBackgroundDrawable(drawable);
                }
            }
        }
    }
	
	/**
	 * Handles the three reply types. ETAGET shows the arrival icon when the reply has entries.
	 * ETAPUSH updates the nearest stop's arrival text, the refresh thread and the popup. ETAGETALL
	 * saves the routes with arrival data and shows the icon if this route is among them.
	 */
	@Override
	public void onEtaResult (JSONArray jeta, EtaRequestType type, Object request) {
	    if (type == EtaRequestType.ETAGET) {
	        try {
	            Log.v("etajsonArray_size", "~" + jeta.length());
	            // An empty or failing ETAGET reply never hides an icon that is already shown.
	            if(jeta.length() > 0) {
	                hasEta = true;
	                etaIcon.setVisibility(View.VISIBLE);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            hasEta = false;
	        }
	    } else if (type == EtaRequestType.ETAPUSH) {
	        if(paused) return;
	        // Only a push for the current route, bound, stop code and seq is used; anything else
	        // leads to a renewed subscription for the current stop.
	        if (jeta != null && routeNo.equals(((EtaRequest)request).routeNo) && bound.equals(((EtaRequest)request).bound) && stopCode.equals(((EtaRequest)request).stopCode) && seq.equals(((EtaRequest)request).seq)) {
                if (nearestPending) {
                    // While the nearest-stop popup is pending, the footer grows to 400dp.
                    // onEtaDialogClosed sets it back to 0.
                    int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
                    footerView.setMinimumHeight(height);         
                }
                // A JSONException from the first entry or from the popup code below ends the
                // handling of this push; the text and times set so far stay.
                try {
                    // formatEtaListOrRaw is used for each push, while the first push below is
                    // formatted again with formatEtaList.
                    etaText = EtaManager.getInstance().formatEtaListOrRaw(jeta, System.currentTimeMillis());
                    try {     
                        time1 = jeta.getJSONObject(0).getString("t");
                    } catch (JSONException je) {};
                    try {         
                        time2 = jeta.getJSONObject(1).getString("t");
                    } catch (JSONException je) {}
                    try {         
                        time3 = jeta.getJSONObject(2).getString("t");
                    } catch (JSONException je) {}
                    
                    // Renews the subscription only when this reply is newer than the last one
                    // seen; lastEtaTime then follows the reply either way.
                    if (lastEtaTime < ((EtaRequest)request).updateTime)
                        EtaManager.getInstance().subscribeEtaWithUpdate(this, routeNo, bound, stopCode, seq, ((EtaRequest)request).updateTime);    
                    lastEtaTime = ((EtaRequest)request).updateTime;
                    // The refresh thread formats the latest reply for the stop.
                    if (etaStarted) ((RefreshThread) etaThread).array = jeta;
                    // Only the first matching push after the thread is gone starts a RefreshThread
                    // and runs the popup and row update below.
                    if (!etaStarted) {                
                        etaStarted = true;
    
                        etaThread = new RefreshThread(this, jeta);
                        etaThread.start();
                        Log.v("ttteta11", "oopenbox " + etaText);
                        // Text containing "-", such as "--", skips the reformat, popup and row
                        // update.
                        if (etaText.indexOf("-") == -1) {
                            Log.v("ttteta", "oopenbox " + etaText);
                            etaText = EtaManager.getInstance().formatEtaList(jeta, System.currentTimeMillis());
                            //for popup dialog            
                            Bundle bundle = new Bundle();           
                            // time1 needs entry 0, while time2 and time3 are skipped when the
                            // reply has fewer entries.
                            bundle.putString("time1", jeta.getJSONObject(0).toString());
                            try {             
                                bundle.putString("time2", jeta.getJSONObject(1).toString());
                            } catch(JSONException je) {};
                            try {         
                                bundle.putString("time3", jeta.getJSONObject(2).toString());
                            } catch(JSONException je) {};
                            
                            bundle.putString("title", etaTitle);
                            // An open popup gets all three times, which needs three entries; with
                            // fewer, the JSONException ends this push.
                            if (etaDialog != null && etaDialog.getShowsDialog()) {
                                ((EtaDialogFragment) etaDialog).setTime(1, jeta.getJSONObject(0).toString());
                                ((EtaDialogFragment) etaDialog).setTime(2, jeta.getJSONObject(1).toString());        
                                ((EtaDialogFragment) etaDialog).setTime(3, jeta.getJSONObject(2).toString());
                            }        
                            // A ListView keeps one scroll listener, so from here scroll events go
                            // to ScrollLoadListener instead of this activity's
                            // onScrollStateChanged.
                            listView.setOnScrollListener(new ScrollLoadListener(this)); 
                            
                            Log.v("ppooss", "-" + nearestIndex);                     
                            // The popup opens at most once while a nearest stop is pending; it
                            // can't be cancelled, and onEtaDialogClosed ends the pending state.
                            if (nearestPending && !popupShown) {
                                   
                                listView.setSelection(nearestIndex);
                                String noteText = routeNo + " & " + bound + " & " + stopCode + " & " + seq;
                                MainHomeActivity.analytics.trackEvent("\u6211\u7684\u6700\u611b", "ETA popup", noteText, -1);
                                FragmentManager fragmentManager = getFragmentManager();
                                etaDialog = new EtaDialogFragment();
                                etaDialog.setArguments(bundle);
                                etaDialog.setCancelable(false);
                                etaDialog.show(fragmentManager, "dialog");        
                                popupShown = true;
                            } 
                            
                            // The formatter returns the literal "Arr" and "Arr/\nDep" markers.
                            // These are swapped for localized strings and the minute label is
                            // hidden. Any other text longer than three characters is shown as
                            // "--". nearestIndex is a list position, and the row is drawn only
                            // while it is on screen (its next bind shows the time otherwise).
                            View nearestRow = listView.getChildAt(nearestIndex - listView.getFirstVisiblePosition());
                            // etaText also keeps the localized string, so later binds of the row
                            // show it.
                            if (etaText.equals("Arr")) {
                                etaText = getString(R.string.arr);
                              if (nearestRow != null) { ((TextView) nearestRow.findViewById(R.id.etatext)).setText(R.string.arr);
                              nearestRow.findViewById(R.id.e_min).setVisibility(View.GONE); }
                            } else if (etaText.equals("Arr/\nDep")) {
                                etaText = getString(R.string.arrdep);
                              if (nearestRow != null) { ((TextView) nearestRow.findViewById(R.id.etatext)).setText(R.string.arrdep);
                              nearestRow.findViewById(R.id.e_min).setVisibility(View.GONE); }
                            } else if (etaText.length() > 3){
                              if (nearestRow != null) { ((TextView) nearestRow.findViewById(R.id.etatext)).setText("--");
                              nearestRow.findViewById(R.id.e_min).setVisibility(View.VISIBLE); }
                            } else  {
                              if (nearestRow != null) { ((TextView) nearestRow.findViewById(R.id.etatext)).setText(etaText);
                              nearestRow.findViewById(R.id.e_min).setVisibility(View.VISIBLE); }
                            }
                            
                            listView.invalidate();
                        }
                    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                } 
            } else {
                // A push for another stop renews the current subscription, unless no stop has been
                // picked yet and stopCode is still empty.
                if (!stopCode.equals(""))
                    EtaManager.getInstance().subscribeEtaWithUpdate(this, routeNo, bound, stopCode, seq, ((EtaRequest)request).updateTime);
            }
	    } else if (type == EtaRequestType.ETAGETALL) {
	        // Set before parsing, so even a failed reply marks the full request as done for the
	        // detail screen.
	        etaGetAll = true;
            try {
                if (jeta != null) {
                    // The first entry's route number is the one saved; an empty reply throws here
                    // and skips the icon check.
                    String etaRouteNo = jeta.getJSONObject(0).getString("r_no");
                    EtaManager.getInstance().saveStopIds(this, etaRouteNo);
                }
                // The saved list is read back and compared with routeNo, even when the reply was
                // null.
                savedStopIds = EtaManager.getInstance().getSavedStopIds(this);
                for (int i = 0 ; i < savedStopIds.size(); i++) {
                    if (routeNo.equals(savedStopIds.get(i))) {
                        hasEta = true;
                        etaIcon.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e1) {}
	    }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ETA listener is set before any request so that every reply comes back here. Stops
        // are loaded before the title, adapter and nearest-stop steps, which all read the lists.
        // Any exception inside the main block finishes the activity.
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.new_resultlist_layout);       
        
        EtaManager.getInstance().setListener(this);
        
        routeNo = RouteSelection.routeNo;
        
        bound = RouteSelection.bound;  
		
		stopCode = "";
		// A stored nearest sequence means a popup is wanted once arrival times for that stop come
		// in.
		if (!RouteSelection.nearestSeq.equals(""))
		{		
			nearestIndex =  Integer.parseInt(RouteSelection.nearestSeq);
			Log.v("ppoosss", RouteSelection.nearestSeq +"-"+ nearestIndex);
			nearestPending = true;
		}
		// Drops requests from the previous screen before new ones are made.
		EtaManager.getInstance().clearRequests();         
		// The routes that have arrival times: the ETAGETALL reply shows the ETA icon and tells the
		// stop detail screen whether to ask for arrival times.
		EtaManager.getInstance().requestAllEta();
       
        etaIcon = (ImageView)findViewById(R.id.btn_eta);
        // hasEta is still false at this point, so the icon comes only from later replies.
        if (hasEta) {
            etaIcon.setVisibility(View.VISIBLE);
        }
        
        noticeButton = (Button) findViewById(R.id.btnNotice_RL);
        // passenger notice
        final String url = "http://webservice.example/v2_20111215/api.php?action=getkmb_routebound_passenger_info&routeno=" + routeNo + "&boundno=" + RouteSelection.bound;
        // The notice reply goes to PassengerNoticeCallback, which takes this activity.
        ConnectionManager.getInstance().executeRequest(url, new PassengerNoticeCallback(this), 60000L, 1000, null, true);
        
      country = getResources().getConfiguration().locale.getCountry();
      language = getResources().getConfiguration().locale.getLanguage();
        
        Bundle bundle = this.getIntent().getExtras();
        // Start and end stop codes from the launching intent; they are read but not used for
        // loading.
        startStopCode = bundle.getString("startStopCode");
        endStopCode = bundle.getString("endStopCode");
        showAll = false;
        
        listView = (ListView)findViewById(R.id.resultListView);        
        showAllBtn = (Button)findViewById(R.id.showAllBtn);
        busNoLabel = (TextView)findViewById(R.id.BusNoLabel);
        showAllBtnText = (TextView)findViewById(R.id.showAllBtnText);
    
        stopList = new ArrayList();
        shortStopList = new ArrayList();
        responseItems = new ArrayList();
        
        listView.setDividerHeight(0);
        // This activity gets scroll events until the first arrival push hands them to
        // ScrollLoadListener.
        listView.setOnScrollListener(this);  

        
        database = DatabaseHelper.getInstance();
       
        
        // A set start area shows only the stops between the two areas, with a button to switch to
        // the full list.
        if(!RouteSelection.startArea.equals(""))
        {           
            // just the stops between the two areas
            loadShortStops(routeNo, bound);
            shortListMode = true;
        }
        else
        {
            // all stops
            shortListMode = false;
            // With no areas the full list is the only view, so the switch button is blanked and
            // its label hidden.
            showAllBtn.setOnClickListener(null);
            showAllBtnText.setVisibility(View.GONE);
            showAllBtn.setBackgroundResource(R.drawable.search_showblank);  
        }   
        
        try {
            // The full list is always loaded, since the title, the show-all switch and the
            // nearest-stop search use it.
            loadStops(routeNo, bound);              
            String bus_destination;
            // The title names the route's last stop in the display language: zh-TW and zh-HK use
            // the traditional name, zh-CN the simplified name and any other locale the English
            // name.
            if(country.equals("TW")&&language.equals("zh"))          
                bus_destination = routeNo + " " + getString(R.string.To) + " " + ((HashMap) stopList.get(stopList.size() - 1)).get("stationName");
            else if(country.equals("HK")&&language.equals("zh"))          
                bus_destination = routeNo + " " + getString(R.string.To) + " " + ((HashMap) stopList.get(stopList.size() - 1)).get("stationName");
            else if(country.equals("CN")&&language.equals("zh"))           
                    bus_destination = routeNo + " " + getString(R.string.To) + " " + ((HashMap) stopList.get(stopList.size() - 1)).get("stationName_cn");
            else
                bus_destination = routeNo + " " + getString(R.string.To) + " " + ((HashMap) stopList.get(stopList.size() - 1)).get("stationName_en");
                        
            busNoLabel.setText(bus_destination);
              
           
            // The adapter's flag is true only for the full list, matching the value
            // showAllBtnPress passes.
            if(!RouteSelection.startArea.equals(""))
                adapter = new StopListAdapter(this, this, shortStopList, false);
            else
                adapter = new StopListAdapter(this, this, stopList, true); 
            
            
            UpdateTask task = new UpdateTask();
            Locale systemLocale = getResources().getConfiguration().locale;
            String strCountry = systemLocale.getCountry();
            String strLanguage = systemLocale.getLanguage();
            String android_id = Settings.Secure.getString(getContentResolver(), 
                    Settings.Secure.ANDROID_ID);
            // "0" is sent as the version if the package can't be found.
            String version = "0";
            try {
                PackageInfo pInfo;
                pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {}
            // The ad URL takes a language code, the app version, the URL-encoded device model and
            // the device id; "routeNo,bound" is then appended.
            if(strCountry.equals("TW")&&strLanguage.equals("zh")) 
                task.url = String.format(ApiConfig.busStopAdUrl, "zh-tw", version, URLEncoder.encode("Android_" + android.os.Build.MODEL), DeviceIdentity.getDeviceId(this));
            else if(strCountry.equals("HK")&&strLanguage.equals("zh")) 
                task.url = String.format(ApiConfig.busStopAdUrl, "zh-tw", version, URLEncoder.encode("Android_" + android.os.Build.MODEL), DeviceIdentity.getDeviceId(this));
            else if(strCountry.equals("CN")&&strLanguage.equals("zh")) 
                task.url = String.format(ApiConfig.busStopAdUrl, "zh-cn", version, URLEncoder.encode("Android_" + android.os.Build.MODEL), DeviceIdentity.getDeviceId(this));
            else
                task.url = String.format(ApiConfig.busStopAdUrl, "en", version, URLEncoder.encode("Android_" + android.os.Build.MODEL), DeviceIdentity.getDeviceId(this));
            task.url += RouteSelection.routeNo + "," + RouteSelection.bound;
            
            new NetworkTask(this, task).execute();        
            
            // blank footer view at the end of the list
            footerView = new ImageView(this);
            // Blank footer of 100dp, for example 200 pixels at density 2.0, which leaves room
            // under the last stop; a pending popup grows it to 400dp.
            float height = 100;
            int intheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
            footerView.setMinimumHeight(intheight);
            footerView.setBackgroundColor(getResources().getColor(R.color.White));
            footerView.setImageResource(R.color.White);
            listView.addFooterView(footerView);
    
            // The footer is added before the adapter is set.
            listView.setAdapter(adapter);  
            
            listView.setOnItemClickListener(this);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            
            String noteText = RouteSelection.routeNo + " & " + RouteSelection.bound;
            MainHomeActivity.analytics.trackEvent("\u641c\u5c0b\u7d50\u679c", "\u641c\u5c0b\u7d50\u679c", noteText, -1);
            
            // Location updates go to LocationRefreshListener, and onDestroy turns them off.
            LbsManager.getInstance().setListener(new LocationRefreshListener(this));
            LbsManager.getInstance().enable();
            // Both lists are searched. The short list runs last, so when it finds a stop its
            // position, seq and stop code are the ones kept; an empty short list changes nothing.
            updateNearest(stopList);
            updateNearest(shortStopList);

            listView.invalidateViews();
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }
    
    @Override
    public void onStop() {
        // Dropping the requests stops pushes while the screen is hidden, and etaText goes back to
        // "--" so that stale times are not drawn.
        super.onStop();
        EtaManager.getInstance().clearRequests();
        etaText = "--";
    }

    private ArrayList savedStopIds;
    
    @Override
    public void onDestroy() {
        // The refresh thread is interrupted and etaStarted cleared so that no later push reuses
        // it.
        if (etaThread != null) {
            etaThread.interrupt();
            etaThread = null;
            etaStarted = false;
        }
        listView = null;
        showAllBtn = null;
        showAllBtnText = null;
        busNoLabel = null;
        stopList.clear();
        stopList = null;
        shortStopList.clear();
        shortStopList = null;
        database = null;
        adapter = null;
        routeNo = null;
        bound = null;
        language = null;
        country = null;
        rootView = null;        
        super.onDestroy();    
        // Location updates are turned off and the listener removed after the activity is torn
        // down.
        LbsManager.getInstance().disable();
        LbsManager.getInstance().setListener(null);
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The footer sits at position getCount(), so this check keeps taps on it from opening a
        // stop.
        if(position < adapter.getCount())
        {
            HashMap item = adapter.getItemMap(position);
        
            Intent intent = new Intent();
            intent.setClass(this, ResultDetailImageActivity.class);
            
            Bundle bundle = new Bundle();
            
            bundle.putString("stop_code", (String) item.get("stop_code"));
            bundle.putString("routeno", routeNo);
            bundle.putString("bound", bound);
            // seq is stored as an Integer in the stop map and turned into text here.
            bundle.putString("seq", "" + item.get("seq"));
            // Tells the detail screen whether the full arrival request has answered and whether
            // this route has arrival data.
            bundle.putBoolean("eta_getall", etaGetAll);
            bundle.putBoolean("eta_icon", hasEta);
            
            intent.putExtras(bundle);
            
            startActivity(intent);      
        }
    } 

    @Override
    public void onPause() {
        super.onPause();    
        // The flag makes the next onResume subscribe again and blocks push handling meanwhile.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after onCreate does nothing here, since paused is still false.
        if (paused) {
            paused = false;
            // The stop detail screen takes the ETA listener while it is open.
            EtaManager.getInstance().setListener(this);
            // Subscribes again with the current stop code and seq.
            refreshEta(); 
            listView.invalidateViews();
        }
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.v("BusApp", "onScrollStateChanged");
        
        // Touch scrolling triggers no loads.
        
      if ((scrollState == SCROLL_STATE_IDLE) || (scrollState == SCROLL_STATE_FLING))  {
            
            // Loads thumbnails for the visible stops that have a response item with a thumb. The
            // loop stops before the last visible position, and each stop uses only its first
            // match. Any error in a stop's lookup is dropped and the loop moves on to the next
            // stop.
            int start = listView.getFirstVisiblePosition();  
            int end = listView.getLastVisiblePosition();  
            for (int i = start; i < end; ++i) {
                HashMap stop = (HashMap) adapter.items.get(i);
            					
                // load the promotion thumbnail for stops listed in the response
                try{
                    for (int j = 0; j < this.responseItems.size(); ++j) {
                        JSONObject stopInfo = (JSONObject) this.responseItems.get(j);
                        if (stopInfo.get("stop_code").equals(stop.get("stop_code"))) {
              
                            if (stopInfo.get("thumb") != JSONObject.NULL) {
                                String thumbURL = stopInfo.getString("thumb");
                                if (!thumbURL.startsWith("http://")) {
                                    thumbURL = "http://"+thumbURL;
                                }
                                Log.v("BusApp", "thumbURL " + thumbURL);
                                ImageLoadRequest imgLoadRequest = ImageLoadRequest.create(this, "route_promote_ad");
                                imgLoadRequest.listener = this;
                                // The adapter position goes with the request so that onImageLoaded
                                // can find the row.
                                imgLoadRequest.load(thumbURL, i);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
            listView.invalidateViews();
        }
    }

    public void refreshEta() {
        // Clears every request before subscribing, so only the current stop's subscription stays.
        EtaManager.getInstance().clearRequests();
        EtaManager.getInstance().subscribeEta(this, routeNo, bound, stopCode, seq); 
    }

    public void onEtaDialogClosed() {
        // The footer shrinks to zero, and a later push no longer counts the nearest stop as
        // pending.
        footerView.setMinimumHeight(0);
        popupShown = false;
        nearestPending = false;

    }
    public void backBtnPress(View v) {
    	// Back button: closes this screen.
    	finish();
    } 
    
    public void bookmarkBtnPress() {
    	// Saves the current route, bound, stop code, seq and stop names as a new bookmark in the
    	// "KMBookmark" preferences. Entries are stored as key-plus-index strings with the count in
    	// "KMBlength". At most 8 are kept, and an entry whose four keys all match is refused.
    	if (!bookmarking) {
    	bookmarking = true;
    	SharedPreferences sharedPref = getSharedPreferences("KMBookmark", MODE_PRIVATE);
	boolean noDuplicates = true;
	int i = 0;

	int kmbLength = sharedPref.getInt("KMBlength", 0);
	// With 8 or more saved, a notice is shown and nothing is written.
	if(kmbLength >= 8){
	    AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.bookmarkmax)
		.setPositiveButton(android.R.string.ok, null).create();
	    alertDialog.show();
	    bookmarking = false;
	    return;
	}
	while(noDuplicates && i < kmbLength){
	    // Missing keys read as " ", so an empty slot doesn't count as a match.
	    if(routeNo.equals(sharedPref.getString("route_key" + i, " ")) && bound.equals(sharedPref.getString("bound_key" + i, " ")) && stopCode.equals(sharedPref.getString("stop_key" + i, " ")) && seq.equals(sharedPref.getString("seq_key" + i, " ")))
	    {
		noDuplicates = false;
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.bookmarksame)
		    .setPositiveButton(android.R.string.ok, null).create();
		alertDialog.show();
	    }
	    i++;
	}
	if(noDuplicates){
	    SharedPreferences.Editor editor = sharedPref.edit();
	    // The new entry goes at index kmbLength: with 3 saved it writes route_key3 and the other
	    // keys, then sets "KMBlength" to 4.
	    editor.putString("route_key" + kmbLength, routeNo);
	    editor.putString("bound_key" + kmbLength, bound);
	    editor.putString("stop_key" + kmbLength, stopCode);
	    editor.putString("seq_key" + kmbLength, seq);
	    editor.putString("en_key" + kmbLength, stopNameEn);
	    editor.putString("tc_key" + kmbLength, stopNameTc);
	    editor.putString("cn_key" + kmbLength, stopNameCn);
	    kmbLength++;
	    editor.putInt("KMBlength", kmbLength);

	    // commit writes the new entry to storage before the confirmation is shown.
	    editor.commit();
	    
	    String noteText = routeNo + " & " + bound + " & " + stopCode + " & " + seq;
	    MainHomeActivity.analytics.trackEvent("\u6211\u7684\u6700\u611b", "\u6211\u7684\u6700\u611b", noteText, -1);
	    
	    AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.bookmarked)
		.setPositiveButton(android.R.string.ok, null).create();
	    alertDialog.show();
	}
    	}
    	// Cleared on every path except the early return, which clears it itself.
    	bookmarking = false;
    }
    
    /**
     * Switches the adapter between the short and full lists with a short fade-and-slide layout
     * animation, and changes the button's image and label to offer the other view.
     */
    public void showAllBtnPress(View v) {
        
        if(showAll)
        {
            Animation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(25);
            
            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(alpha);        
            
            // Returning to the short list: rows slide up from one row-height below, and the
            // reverse order starts the animation from the last row.
            Animation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f,
                    Animation.RELATIVE_TO_SELF,  1.0f,Animation.RELATIVE_TO_SELF,  0.0f );        
            translate.setDuration(50);
            anim.addAnimation(translate);
        
            LayoutAnimationController controller = new LayoutAnimationController(anim, 0.5f);
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
            
            // The list and the adapter flag change together, matching what onCreate gave the
            // adapter.
            adapter.setItems(shortStopList, false);
            adapter.notifyDataSetChanged();
            listView.setLayoutAnimation(controller);  
            
            showAllBtn.setBackgroundResource(R.drawable.search_showallbusstop1);
            showAllBtnText.setText(R.string.search_showallbusstop);
                        
            showAll = false;
        }
        else
        {                   
            Animation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(25);
            
            AnimationSet anim = new AnimationSet(true);
            anim.addAnimation(alpha);        
            
            // Showing every stop: rows slide down from one row-height above in normal order.
            Animation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,  0.0f );        
            translate.setDuration(50);
            anim.addAnimation(translate);
        
            // Each row starts half a row's animation time after the one before it.
            LayoutAnimationController controller = new LayoutAnimationController(anim, 0.5f);
            
            adapter.setItems(stopList, true);
            adapter.notifyDataSetChanged();
            listView.setLayoutAnimation(controller);    
            
            showAllBtn.setBackgroundResource(R.drawable.search_showgetonoffbusstop);
            showAllBtnText.setText(R.string.search_showgetonoffbusstop);
            
            showAll = true;
        }       
        
        return;
    }
}
