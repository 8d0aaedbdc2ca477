/*
 * Shows a point-to-point route search screen above a list of nearby bus routes with live arrival
 * times. onCreate loads area rows into locations, asks EtaManager for the server time and saved
 * ETAs, and passes the last known position to onLocationChanged. That method picks the nearest
 * area as the start point and fires the async "LISTA" query; onSuccess builds stopList from the
 * result, and populateRouteList turns it into displayedStops, subscribes ETAs and fires the
 * "RONAMEA" query, whose result appends the other saved routes. onEtaResult writes arrival data
 * into the StopEntry objects the list adapter holds, while onActivityResult and searchBtnPress
 * carry the chosen points to the search result screen. Promotions parsed in onResult fill
 * promoArray for the group and child click handlers.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.advertisement.AdBanner;
import com.seltevex.advertisement.AdBannerListener;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequest;
import com.seltevex.eta.EtaRequestType;
import com.seltevex.eta.EtaListener;
import com.seltevex.eta.StopEntry;
import com.seltevex.eta.StopListAdapter;
import com.seltevex.kmb.mobile.direct.SearchResultActivity;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.DbUpdateCallback;
import com.seltevex.kmb.mobile.engine.ImageLoadListener;
import com.seltevex.kmb.mobile.engine.ImageLoadRequest;
import com.seltevex.kmb.mobile.engine.ParamSplitter;
import com.seltevex.kmb.mobile.engine.QueryResult;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.TimetableUpdater;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.cache.ConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for location fixes, list clicks, ad banners, ETA results, update downloads
 * and database queries. onCreate puts this instance into the static DatabaseHelper callback and
 * listener slots and into EtaManager, and onResume registers it again, so each async result lands
 * in one of the methods below on this activity.
 */
public class P2PSearchActivity extends KmbActivity implements LocationListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,  AdBannerListener, EtaListener, UpdateListener, DatabaseListener, DbUpdateCallback, ImageLoadListener
{

	 /**
	  * The one list on screen; its adapter is replaced with a new StopListAdapter over
	  * displayedStops or filteredStops whenever either list is rebuilt, and is redrawn with
	  * invalidateViews when only ETA data changes.
	  */
	 ListView mainList;
	 private ImageView startView,endView,startBar,endBar;
	 ImageView searchButton;
	 private RelativeLayout startButtonLayout,endButtonLayout,searchLayout;
	 private LinearLayout boxLayout0,boxLayout1;
	 private TextView versionText,dbDateText;
	 private TextView loadText;
	 private TextView updateBadge1 = null;
	 private TextView updateBadge2 = null;
	 EditText  searchEditText;
	 /**
	  * Decides whether onLocationChanged may overwrite the start point and whether onResume
	  * registers for network location updates; onActivityResult clears it so a chosen start
	  * survives later fixes, while onCreate and onPause set it again.
	  */
	 boolean ready;
	 RelativeLayout cancelButton;
	 ViewGroup rootLayout;
	 private TextView startText,endText;
	 /**
	  * Area ids of the chosen start and end; an empty string means not chosen, which
	  * searchBtnPress rejects, as it does two equal ids.
	  */
	 private String startPointId = "",endPointId = "";
	 private String startSearchArea = null, endSearchArea = null;
	 /**
	  * Coordinates in millionths of a degree, computed as degrees times 1E6 and truncated to int,
	  * so 22.3 becomes 22300000; 0 means no coordinate was given.
	  */
	 private int startLatE6 = 0;
     private int startLngE6 = 0;
     private int endLatE6 = 0;
     private int endLngE6 = 0;

	 /**
	  * Saved route numbers from EtaManager; populateRouteList keeps only stopList rows whose route
	  * number appears here.
	  */
	 private ArrayList routeNumbers;
	 /**
	  * One Boolean per promoArray group, rebuilt by resetExpandState and toggled by onGroupClick,
	  * so its size must follow promoArray.
	  */
	 ArrayList expandedGroups = new ArrayList();
	 /**
	  * HashMap rows from the "LISTA" query, keyed stopNo, bound, stop_code, stop_seq plus origin
	  * and name fields in three scripts, sorted with P2PStopNoComparator once all rows are read.
	  */
	 private ArrayList stopList = new ArrayList();
	 private ArrayList routeKeys = new ArrayList();
	 /**
	  * StopEntry objects bound to the list while the search box is empty; onEtaResult writes ETA
	  * data into these same objects, so a redraw is enough to show it.
	  */
	 ArrayList displayedStops = new ArrayList();
	 /**
	  * The entries of displayedStops whose route number starts with the search text, rebuilt from
	  * scratch by each filterStops call.
	  */
	 ArrayList filteredStops = new ArrayList();

		/**
		 * Lets only the first non-null location after creation, pause or stop fire the "LISTA"
		 * query; cleared in onPause and onStop.
		 */
		private boolean locationRequested = false;
		/**
		 * Set while populateRouteList waits for its "RONAMEA" result so a second call does not
		 * rebuild the list; cleared when that result arrives or in onPause and onStop.
		 */
		private boolean loadingRoutes = false;
		private boolean resultsPending = false;
		/**
		 * True while the area picker is open; onStop then leaves the start and search rows in
		 * place instead of collapsing them.
		 */
		private boolean awaitingAreaSelect = false;

	 /**
	  * List positions [firstVisible, lastVisible) keep receiving ETA refreshes in onEtaResult and
	  * are re-subscribed in onResume; the initial 0 to 4 matches the four stops subscribed up
	  * front.
	  */
	 int firstVisible = 0;
	 int lastVisible = 4;

	 /**
	  * ReloadThread created after each "RONAMEA" result; onResume starts it again when it is not
	  * alive, and onStop clears threadRunning.
	  */
	 private Thread routeThread = null;
	 boolean threadRunning = false;
		private boolean resumedFromPause = false;

	 /**
	  * Locale parts that pick the name column: language zh with country TW or HK uses the
	  * traditional Chinese fields, zh with CN uses the _cn fields, anything else the English
	  * fields.
	  */
	 private String language;
	    private String country;

		/**
		 * Area rows loaded in onCreate from kmb_rs_distarea; findNearestStop adds "location" and
		 * "distance" entries to each row it scans.
		 */
		private ArrayList locations;

	    private Cursor cursor;
		DatabaseHelper engine;
		private LocationManager locationManager;
		String lastSearchText = "";
		private boolean dataLoaded = false;
		/**
		 * Promotion groups from the update response, with the content items of the category 0
		 * group placed after the other groups; indexed by the group position in the click
		 * handlers.
		 */
		JSONArray promoArray = new JSONArray();
		private ViewGroup promoLayout;
		int scrollState = -1;
		
		/**
		 * Prefix sent along with every promotion to RoutePromoActivity and written to a cache file
		 * in onResult.
		 */
		private String urlPrefix;

		/**
		 * Stop codes returned by the area picker for each end, passed on to the search result
		 * screen.
		 */
		private String startStopCode = null;

	    private String endStopCode = null;
		private String placeholderText = "";
	        
		/**
		 * Linear scan over locations returning the row with the smallest straight-line distance to
		 * location, or null when locations is null or empty. Only a strictly smaller distance
		 * replaces the current best, so among equal distances the earlier row wins.
		 */
		private HashMap findNearestStop(Location location)
		{
			HashMap node = null;
			Float minDist = null;

			if (locations != null)
			{
				for (int i = 0; i < locations.size(); i++)
				{
					
					HashMap curNode = (HashMap)locations.get(i);
					
					// Coordinates are stored as strings; text that is not a number throws
					// NumberFormatException out of this method and so out of onLocationChanged.
					float stopLat = Float.valueOf((String)curNode.get("lat")).floatValue();
					float stopLng = Float.valueOf((String)curNode.get("lng")).floatValue();

					
					Location dataLocation = new Location("network");
					dataLocation.setLatitude(stopLat);
					dataLocation.setLongitude(stopLng);
					
					curNode.put("location", dataLocation);
					curNode.put("distance", dataLocation.distanceTo(location));
					
					float dist = dataLocation.distanceTo(location);
					
					// The first row seeds minDist; the next test then fails for that same row
					// because its distance equals minDist.
					if (minDist == null)
					{
						minDist = dist;
						node = curNode;
					}
					if (minDist > dist)
					{
						minDist = dist;
						node = curNode;
					}
				}
			}

			return node;
		}
		
		/**
		 * Copies each cursor row into a HashMap holding the names in three scripts, the area code
		 * as "id", and lat and lng as strings, appending to locations, then closes the cursor. A
		 * null cursor leaves locations untouched. locations must already exist, which onCreate
		 * ensures before calling this; onLocationChanged later splits these names on ':'.
		 */
		private void loadLocations(Cursor cursor) {
		if (cursor != null)
		{
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++)
			{
				HashMap sort_node = new HashMap();	
				sort_node.put("name", cursor.getString(cursor.getColumnIndex("chi_name")));
				sort_node.put("name_cn", cursor.getString(cursor.getColumnIndex("cn_name")));
				sort_node.put("name_eng", cursor.getString(cursor.getColumnIndex("eng_name")));
				sort_node.put("id", cursor.getString(cursor.getColumnIndex("code")));
				sort_node.put("lat", cursor.getString(cursor.getColumnIndex("lat")));
				sort_node.put("lng", cursor.getString(cursor.getColumnIndex("lng")));
				locations.add(sort_node);
				cursor.moveToNext();
			} 
			cursor.close();
		}
		}
		/**
		 * Moves entries matching a bookmark in the "KMBookmark" preferences (route_key, bound_key
		 * and seq_key for indices below KMBlength) to the front and flags them bookmarked. The
		 * inner search starts at the number of matches found so far. Example: list [A,B,C] with
		 * bookmarks 0=B and 1=C: B matches at j=0 giving [B,A,C], then C matches from j=1 giving
		 * [C,B,A], so later matches end up ahead of earlier ones. Missing keys default to a single
		 * space.
		 */
		private void sortBookmarks(ArrayList sortList){
			  SharedPreferences myPrefs = getSharedPreferences("KMBookmark", MODE_PRIVATE);
			  int bookmarkLength = myPrefs.getInt("KMBlength", 0);
			  int bookmarkCount = 0;
			  for(int i = 0 ; i < sortList.size();i++){	
				  for(int j = bookmarkCount; j < bookmarkLength;j++){
					  if(((StopEntry)sortList.get(i)).getRouteNo().equals(myPrefs.getString("route_key"+j, " ")) &&
						((StopEntry)sortList.get(i)).getBound().equals(myPrefs.getString("bound_key"+j, " ")) && 
						((StopEntry)sortList.get(i)).getStopSeq().equals(myPrefs.getString("seq_key"+j, " "))	){
						  // Bookmarked stops move to the top of the list
						  StopEntry tempEntry = ((StopEntry)sortList.get(i));
						  tempEntry.setBookmarked(true);
						  // Removing at i and inserting at 0 shifts the already visited items up
						  // by one, so the element now at i was visited before and the loop can
						  // move on to i+1.
						  sortList.remove(i);
						  sortList.add(0,tempEntry);
						  bookmarkCount ++;
						  Log.v("bookmarkaa",""+bookmarkCount +" "+ ((StopEntry)sortList.get(i)).getRouteNo());
						  break;
					  }
				  }
			  }
		  }

		/**
		 * Asks the web service for the app update status for the given database date string; the
		 * reply goes to a P2PSearchUpdateCallback built with this activity.
		 */
		private void checkAppUpdate(String sysDate) {
			String url = 
				"http://webservice.busapp.example/app_v2_20111215/api.php?action=getappupdatestatus&datecode=" + sysDate;
			ConnectionManager.getInstance().executeRequest(url,
					new P2PSearchUpdateCallback(this),
					60000L,
					23123,
					null,
					true);
		}

	    /**
	     * Rebuilds filteredStops from displayedStops by prefix match on the route number against
	     * the upper-cased search text, then binds the list to it. Example: text "1a" becomes "1A"
	     * and keeps routes 1A and 1AX but not 1 or 2A. An empty text keeps every entry.
	     */
	    final void filterStops()
	        {
	            filteredStops.clear();
	            for (int i = 0; i < displayedStops.size(); i++)
	            {
	                    String curQuery = searchEditText.getText().toString().toUpperCase();
	                    int curLength = curQuery.length();
	                    // A route number shorter than the query cannot match, and this check also
	                    // keeps substring from going out of range.
	                    if (((StopEntry)displayedStops.get(i)).getRouteNo().length() >= curLength)
	                    {
	                            String partialString = ((StopEntry)displayedStops.get(i)).getRouteNo().substring(0, curLength);
	                                                                            
	                            if (partialString.equals(curQuery.substring(0, curLength)))
	                            {
	                                    // This stop fits our filter criteria, add it!
	                                    filteredStops.add(displayedStops.get(i));
	                            }
	                    }
	                    // Request ETA for the first 4 filtered stops
						int numElements = filteredStops.size() > 4 ? 4 : filteredStops.size();
						for (int fsIndex = 0; fsIndex < numElements; fsIndex++)
						{
							// This loop runs once per pass of the outer loop; the isEtaRequested
							// flag keeps a stop from being subscribed twice. Stops with an empty
							// stop code, such as the saved routes appended from the route-name
							// query, are never subscribed here. Hyphens are stripped from the stop
							// code here and in the matching in onEtaResult, so both must stay in
							// step.
							if(!((StopEntry)filteredStops.get(fsIndex)).getStopCode().equals("")&&((StopEntry)filteredStops.get(fsIndex)).isEtaRequested() == false){
								((StopEntry)filteredStops.get(fsIndex)).setEtaRequested(true);
								EtaManager.getInstance().subscribeEta(this,
										((StopEntry)filteredStops.get(fsIndex)).getRouteNo(),
										((StopEntry)filteredStops.get(fsIndex)).getBound(),
										((StopEntry)filteredStops.get(fsIndex)).getStopCode().replace("-", ""),
										((StopEntry)filteredStops.get(fsIndex)).getStopSeq());
							}
						}
	                    
	            }
	            // The new adapter wraps filteredStops itself, so later ETA writes into those
	            // entries appear after invalidateViews.
	            mainList.setAdapter(null);
	            mainList.setAdapter(new StopListAdapter(P2PSearchActivity.this, filteredStops));
	        }
		@Override
		public void onFailure() {
		}
		/**
		 * Turns stopList into displayedStops for routes that are in routeNumbers, puts bookmarked
		 * entries first, subscribes ETAs for the first four, then queries route names for all
		 * saved routes; the list itself is bound only when that "RONAMEA" result arrives in
		 * onSuccess.
		 */
		private void populateRouteList()
		{
			Log.v("etato1",""+routeNumbers.size());
			mainList.setAdapter(null);
			mainList.invalidate();
			// Right after the adapter is cleared getAdapter returns null, so what decides the
			// build are a non-empty routeNumbers and loadingRoutes being clear.
			if (routeNumbers.size() > 0 && mainList.getAdapter() == null && !loadingRoutes)
			{
				loadingRoutes = true;
				// Only add the routes that have an ETA saved
				displayedStops.clear();
				if (routeNumbers != null)
				{
					for (int i = 0; i < stopList.size(); i++)
					{
						// Concatenation turns the stored route number into a String; a null value
						// becomes the text "null".
						String routeNo = "" + ((HashMap)stopList.get(i)).get("stopNo");
						for (int j = 0; j < routeNumbers.size(); j++)
						{
							if (routeNo.equals(routeNumbers.get(j)))
							{
								// itemname is the destination and itemname2 the stop name, each
								// taken in the script the locale selects.
								String itemname = "";  
				        		if(country.equals("TW") && language.equals("zh")){    
				        			itemname = (String) ((HashMap)stopList.get(i)).get("stopName");
				        		}else if(country.equals("HK") && language.equals("zh")){    
				        			itemname = (String) ((HashMap)stopList.get(i)).get("stopName");
				        		}else if(country.equals("CN") && language.equals("zh")){    
				        			itemname = (String) ((HashMap)stopList.get(i)).get("stopName_cn");
				        		}else {
				        			itemname = (String) ((HashMap)stopList.get(i)).get("stopName_en");
				        		}
				        		String itemname2 = "";
				        		if(country.equals("TW") && language.equals("zh")){    
				        			itemname2 = (String) ((HashMap)stopList.get(i)).get("stopName2");
				        		}else if(country.equals("HK") && language.equals("zh")){    
				        			itemname2 = (String) ((HashMap)stopList.get(i)).get("stopName2");
				        		}else if(country.equals("CN") && language.equals("zh")){    
				        			itemname2 = (String) ((HashMap)stopList.get(i)).get("stopName2_cn");
				        		}else {
				        			itemname2 = (String) ((HashMap)stopList.get(i)).get("stopName2_en");
				        		}
				        		displayedStops.add(new StopEntry(
												((HashMap)stopList.get(i)).get("stopNo").toString(),
												((HashMap)stopList.get(i)).get("bound").toString(),
				        					((HashMap)stopList.get(i)).get("stop_code").toString(),
				        					((HashMap)stopList.get(i)).get("stop_seq").toString(),
												itemname,
				                                itemname2));
								// Each stopList row yields at most one StopEntry, even if its
								// route number occurs more than once in routeNumbers.
								break;
							}
						}
					}
				}
				
				// Sorting before subscribing makes the four subscribed stops the ones shown at the
				// top.
				sortBookmarks(displayedStops);
				
				// Request ETA data for the first 4 stops
				if (displayedStops.size() > 0)
				{
					// Up to four stops are subscribed with their flags set, matching the initial
					// visible range of 0 to 4; with fewer entries the loop stops early.
					for (int i = 0; i < 4 && i < displayedStops.size(); i++)
					{
						((StopEntry)displayedStops.get(i)).setEtaRequested(true);
						EtaManager.getInstance().subscribeEta(this,
								((StopEntry)displayedStops.get(i)).getRouteNo(),
								((StopEntry)displayedStops.get(i)).getBound(),
								((StopEntry)displayedStops.get(i)).getStopCode().replace("-", ""),
								((StopEntry)displayedStops.get(i)).getStopSeq());
					}
				}
				// Look up the route names of the saved routes
		    	QueryResult routeNameReq = new QueryResult();
		    	// getSavedStopIdsQuery supplies the text placed inside IN (...); when it is empty
		    	// no route-name query is sent.
		    	if (!EtaManager.getInstance().getSavedStopIdsQuery(this).equals(""))
		    	{
					engine = DatabaseHelper.getInstance();
		            routeNameReq.query = "SELECT * FROM kmb_routeboundmaster WHERE route_no IN (" + EtaManager.getInstance().getSavedStopIdsQuery(this) + ") ORDER BY kmb_routeboundmaster.route_no";
		            // The error field serves as the request tag; onSuccess picks its branch from
		            // it.
		            routeNameReq.error = "RONAMEA";
		            engine.queryAsync(routeNameReq);
		    	}
			}
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onImageLoaded(ImageLoadRequest request, Drawable image,
				long cookie) {
			// Only logs; no image is applied here.
			Log.v("BusApp", "mListView.invalidateViews()");
		}
		@Override
		public void didFailLoadAdImage(View banner) {
		}

		@Override
		public void didFinishLoadAdImage(View banner) {
		}
		@Override
		public void onPopupClosed(AdBanner adBanner) {

		}
		/**
		 * Shows the new database date, then checks the app update status with it; checkAppUpdate
		 * reads the value back from dbDateText.
		 */
		@Override
		public void onDbUpdated(String systemDateString) {
			
			dbDateText.setText(systemDateString);
			
			
			checkAppUpdate(dbDateText.getText().toString());
		}
		/**
		 * Parses the update-status reply: the "response" array feeds promoArray, "urlprefix" is
		 * stored and cached, promotions are cached per locale, and ApiConfig.handleResponse gets
		 * the whole object. Any JSON, file or null error is printed and skips the rest of the
		 * method, though promoArray may already have been replaced by then.
		 */
		@Override
		public void onResult(UpdateTask task) {

			byte[] bytes = task.getData();
	        // The bytes are decoded with the platform default charset.
	        String text = new String (bytes);
	        
	        try {
	        	
				JSONObject json = new JSONObject (text);
				JSONArray responseArray = json.getJSONArray("response");
				
				promoArray = new JSONArray();
				
				JSONObject categoryZeroGroup = null;
				
				// Example: [{category_id:0, content:[x,y]}, {category_id:3}] gives promoArray
				// [group 3, x, y]. If several groups have category 0, only the last one's content
				// is added.
				for(int i = 0; i<responseArray.length();i++){
					JSONObject response = responseArray.getJSONObject(i);
					if(response.getInt("category_id")==0){
						categoryZeroGroup = response;
					}else{
						promoArray.put(response);
					}
				}
				if(categoryZeroGroup!=null){
					JSONArray contents = categoryZeroGroup.getJSONArray("content");
					for(int i=0;i<contents.length();i++){
						promoArray.put(contents.getJSONObject(i));
					}
				}
				urlPrefix = json.getString("urlprefix");
				File cachedFile = new File(
	        			getExternalCacheDir().getAbsolutePath() + 
	        				"/route_promo_cache_url_path.txt"
	        			);
	        	FileOutputStream fos = new FileOutputStream(cachedFile);
	        	fos.write(urlPrefix.getBytes());
	        	fos.close();
				
				// The promo layout is hidden when promotions exist and shown when there are none;
				// resetExpandState resizes expandedGroups to the new array.
				if(promoArray.length()>0){
					promoLayout.setVisibility(View.GONE);
					resetExpandState();
					// The cache file name joins country and language, for example
					// route_promo_cache_file_HKzh.txt.
					File promoCacheFile = new File(
		        			getExternalCacheDir().getAbsolutePath() + 
		        			String.format("/route_promo_cache_file_%s.txt", 
		        					country+language)
		        			);
		        	FileOutputStream promoCacheOut = new FileOutputStream(promoCacheFile);
		        	promoCacheOut.write(promoArray.toString().getBytes());
		        	promoCacheOut.close();
				}else{
					promoLayout.setVisibility(View.VISIBLE);
					
				}
				
				ApiConfig.handleResponse(this, json);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Dispatches on the request tag: "LISTA" carries nearby routes from onLocationChanged,
		 * "RONAMEA" the saved route names from populateRouteList; other tags only set the cursor
		 * field.
		 */
		@Override
		public void onSuccess(QueryResult queryResult) 
		{


			Log.v("getsql",queryResult.error+" ");
			cursor = queryResult.cursor;
			if(queryResult.error.equals("LISTA"))
			{	    
				Log.v("p2pp2plist","listlist " + loadingRoutes);
				// Both lists are rebuilt from scratch for each "LISTA" result.
				stopList.clear();
				routeKeys.clear();
					if(cursor != null)
					{
						if(!cursor.isClosed())
								{  
				    String tmpSubArea = "";
									cursor.moveToFirst();
									for(int i = 0; i < cursor.getCount(); i++)
									{   
										HashMap sort_node = new HashMap();
										sort_node.put("stopNo", cursor.getString(cursor.getColumnIndex("route_no"))); 
										sort_node.put("stopName", cursor.getString(cursor.getColumnIndex("destination_chi")));
										sort_node.put("stopName_cn", cursor.getString(cursor.getColumnIndex("destination_cn")));
										sort_node.put("stopName_en", cursor.getString(cursor.getColumnIndex("destination")));
										sort_node.put("stopName2",cursor.getString(cursor.getColumnIndex("stop_name_chi")));
										sort_node.put("stopName2_cn",cursor.getString(cursor.getColumnIndex("stop_name_cn")));
										sort_node.put("stopName2_en",cursor.getString(cursor.getColumnIndex("stop_name")));
				        				sort_node.put("origin", cursor.getString(cursor.getColumnIndex("origin_chi")));
				        				sort_node.put("origin_cn", cursor.getString(cursor.getColumnIndex("origin_cn")));
				        				sort_node.put("origin_en", cursor.getString(cursor.getColumnIndex("origin"))); 
				        				sort_node.put("bound", cursor.getString(cursor.getColumnIndex("bound"))); 
				        				sort_node.put("stop_code", cursor.getString(cursor.getColumnIndex("subarea"))); 
				        				sort_node.put("stop_seq", cursor.getString(cursor.getColumnIndex("stop_seq")));
				        				
		        				// seq is the comma-joined stop_seq values that the query groups
		        				// for each route and bound.
		        				String[] stringArray = cursor.getString(cursor.getColumnIndex("seq")).split(",");
				        		
			        			java.util.Arrays.sort(stringArray, new P2PNumericStringComparator());
			            		    
				        		stopList.add(sort_node);
				        		
				        		// tmpSubArea collects "route::origin" for rows whose seq list
				        		// holds "0", with ";;" added after such a row only when another
				        		// row follows; for example two such rows 1A and 2 give
				        		// "1A::X;;2::Y".
				        		if(Arrays.binarySearch(stringArray, "0") >= 0) tmpSubArea += cursor.getString(cursor.getColumnIndex("route_no"))+"::"+cursor.getString(cursor.getColumnIndex("origin"));
				        		// moveToNext both advances the loop and tells whether a separator
				        		// is needed.
				        		if(cursor.moveToNext())
				        		{				        	
				        			if(Arrays.binarySearch(stringArray, "0") >= 0) tmpSubArea += ";;";
	                    	    }
									}
									cursor.close();

									// Sorted only after all rows are read, so the route list comes
									// out in P2PStopNoComparator order.
									Collections.sort(stopList, new P2PStopNoComparator());
									
						}
					}	
				if(stopList.size() > 0)
				{
		
					new ArrayList();
					getLayoutInflater();	
							for (int n = 0; n < stopList.size(); n++) 
							{     		


			    		

					}
					// Saved route numbers are read again here; if none exist, requestAllEta is
					// sent, and its ETAGETALL results save route numbers and call
					// populateRouteList while dataLoaded is false.
					routeNumbers = EtaManager.getInstance().getSavedStopIds(this);
					if (routeNumbers.size() > 0)
					{
						populateRouteList();
						Log.v("p2pp2p22","roname nnnull"+routeNumbers.size());
					}
					else
					{
						EtaManager.getInstance().requestAllEta();
						Log.v("p2pp2p11","roname null");
					}
				}
			}
			else if (queryResult.error.equals("RONAMEA"))
			{

				// Handles saved routes from kmb_routeboundmaster: each route and bound not already
				// in stopList is appended to displayedStops with an empty stop code and sequence,
				// which filterStops and onResume treat as not to be subscribed. It then starts the
				// reload thread and binds the list.
				Log.v("p2pp2p","roname ");
				loadingRoutes= false;
				Log.v("sqlroname",""+queryResult.cursor.toString());
				ArrayList otherSavedRoutes = new ArrayList();
				Cursor cursor = queryResult.cursor;
				
				if (cursor != null)
				{
					getLayoutInflater();
						if(!cursor.isClosed())
							{
								cursor.moveToFirst();
								for(int i = 0; i < cursor.getCount(); i++)
								{
									HashMap sort_node = new HashMap();
			        				sort_node.put("stopNo", cursor.getString(cursor.getColumnIndex("route_no")));
									sort_node.put("bound", cursor.getString(cursor.getColumnIndex("bound_no")));
		        					sort_node.put("stopName", cursor.getString(cursor.getColumnIndex("destination_chi")));
									sort_node.put("stopName_cn", cursor.getString(cursor.getColumnIndex("destination_cn")));
									sort_node.put("stopName_en", cursor.getString(cursor.getColumnIndex("destination")));


		        					// stopName is overwritten with the destination in the script
		        					// the locale selects.
		        					if(country.equals("TW") && language.equals("zh")){
		        						sort_node.put("stopName", cursor.getString(cursor.getColumnIndex("destination_chi")));
		        					}else if(country.equals("HK") && language.equals("zh")){
		        						sort_node.put("stopName", cursor.getString(cursor.getColumnIndex("destination_chi")));
		        					}else if(country.equals("CN") && language.equals("zh")){
		        						sort_node.put("stopName", cursor.getString(cursor.getColumnIndex("destination_cn")));
		        					}else{
		        						sort_node.put("stopName", cursor.getString(cursor.getColumnIndex("destination")));
		        					}
		        				
									String routeNo = cursor.getString(cursor.getColumnIndex("route_no"));
									String boundNo =  cursor.getString(cursor.getColumnIndex("bound_no"));
									
									// Skip routes that are already listed near the current location
									boolean foundRoute = false;
									for (int a = 0; a < stopList.size(); a++)
									{
										// A match on both route number and bound marks the route
										// as already listed from the nearby query.
										if (routeNo.equals(((HashMap)stopList.get(a)).get("stopNo").toString())
											&& boundNo.equals(((HashMap)stopList.get(a)).get("bound").toString()))
										{
											foundRoute = true;
										}
									}
									if (!foundRoute)
									{
			        					otherSavedRoutes.add(sort_node);
									}
			        			
		                    		// The loop counter bounds the iteration; moveToNext only
		                    		// advances the cursor.
		                    		if(cursor.moveToNext())
		                    		{

		                    		}
						}
					}	
					cursor.close();

					// Only the appended routes are sorted; they stay after the nearby and
					// bookmarked entries.
					Collections.sort(otherSavedRoutes, new StopNoSortComparator());
					for (int n = 0; n < otherSavedRoutes.size(); n++) 
					{    
						displayedStops.add(new StopEntry(((HashMap)otherSavedRoutes.get(n)).get("stopNo").toString(),
								((HashMap)otherSavedRoutes.get(n)).get("bound").toString(),
								"",
								"",
								((HashMap)otherSavedRoutes.get(n)).get("stopName").toString(),
								""));
					}
				}
				threadRunning = true;
				routeThread = new ReloadThread(this);									
				// A freshly created Thread is not alive, so start always runs here.
				if(!routeThread.isAlive())
				{
					routeThread.start();
				}
			 	loadText.setVisibility(View.GONE);
			mainList.setAdapter(null);	
			 	// An empty search box shows all of displayedStops; otherwise filterStops applies
			 	// the current text.
			 	if(searchEditText.getText().toString().equals("")) mainList.setAdapter(new StopListAdapter(P2PSearchActivity.this, displayedStops));
			 	else{
			 		filterStops();
			 		}
		    
	         	// The click and scroll listeners are attached only here, so they exist only after
	         	// the first "RONAMEA" result.
	         	mainList.setOnItemClickListener(new P2PSearchItemClickListener(this));		    		
  				mainList.setOnScrollListener(new P2PSearchScrollListener(this));
			}
		}

	/**
	 * ETAGET results are ignored. ETAPUSH updates the entry matching the request's route, bound,
	 * hyphen-free stop code and sequence; ETAGETALL saves route numbers; ETATIME sets the clock
	 * offset.
	 */
	@Override
	public void onEtaResult(JSONArray etaArray, EtaRequestType type, Object tag)
	{
		if (type != EtaRequestType.ETAGET)
		{
			if (type == EtaRequestType.ETAPUSH)
			{
				for (int i = 0; i < displayedStops.size(); i++)
				{
					StopEntry entry = (StopEntry)displayedStops.get(i);
					// tag carries the EtaRequest the push answers, and its fields are compared
					// with each entry.
					EtaRequest request = (EtaRequest)tag;
					if (etaArray != null && entry.getRouteNo().equals(request.routeNo)
							&& entry.getBound().equals(request.bound)
							&& entry.getStopCode().toString().replace("-", "").equals(request.stopCode)
							&& entry.getStopSeq().equals(request.stopSeq))
					{
						// Only a newer request time leads to re-subscription; older or equal ones
						// just store the data. Example: entry time 100, request time 120 at
						// position 2 with range 0 to 4 re-subscribes; at position 6 the flag is
						// cleared so filterStops or onResume can subscribe it again later.
						if (entry.getRequestTime() < request.requestTime)
						{
							// Keep requesting only for the visible stops
							if (i >= firstVisible && i < lastVisible)
							{
								EtaManager.getInstance().subscribeEtaWithUpdate(this, entry.getRouteNo(), entry.getBound(),
										entry.getStopCode(), entry.getStopSeq(), request.requestTime);
							}
							else if (lastVisible == 0)
							{
								EtaManager.getInstance().subscribeEtaWithUpdate(this, entry.getRouteNo(), entry.getBound(),
										entry.getStopCode(), entry.getStopSeq(), request.requestTime);
							}
							else
							{
								entry.setEtaRequested(false);
							}
						}
						entry.setEtaData(etaArray);
						entry.setRequestTime(request.requestTime);
						mainList.invalidateViews();
						return;
					}
					// Reached only for a matching entry when etaArray is null, since a match with
					// data has returned above; it re-subscribes without the time check and keeps
					// the old ETA data.
					if (entry.getRouteNo().equals(request.routeNo)
							&& entry.getBound().equals(request.bound)
							&& entry.getStopCode().toString().replace("-", "").equals(request.stopCode)
							&& entry.getStopSeq().equals(request.stopSeq))
					{
						if (i >= firstVisible && i < lastVisible)
						{
							EtaManager.getInstance().subscribeEtaWithUpdate(this, entry.getRouteNo(), entry.getBound(),
									entry.getStopCode(), entry.getStopSeq(), request.requestTime);
						}
						else if (lastVisible == 0)
						{
							EtaManager.getInstance().subscribeEtaWithUpdate(this, entry.getRouteNo(), entry.getBound(),
									entry.getStopCode(), entry.getStopSeq(), request.requestTime);
						}
						else
						{
							entry.setEtaRequested(false);
						}
						entry.setRequestTime(request.requestTime);
					}
				}
				return;
			}
			if (type == EtaRequestType.ETAGETALL)
			{
				try {
					if (etaArray != null)
					{
						// Only the first object's r_no is saved for each result; an empty array
						// throws JSONException, which is caught and skips the list update.
						String routeNo = etaArray.getJSONObject(0).getString("r_no");
						EtaManager.getInstance().saveStopIds(this, routeNo);
					}
					// dataLoaded is true when saved routes existed at creation, in which case
					// these results only save ids and the list is built from the "LISTA" path
					// instead.
					if (!dataLoaded)
					{
						routeNumbers = EtaManager.getInstance().getSavedStopIds(this);
						populateRouteList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (type == EtaRequestType.ETATIME)
			{
				try {
					// stime is cut by position: characters 0-3 year, 5-6 month, 8-9 day, 11-12
					// hour, 14-15 minute, 17-18 second; the month is reduced by one because
					// Calendar months start at 0. The fields are read as GMT+8, and milliseconds
					// keep the current value.
					String serverTime = etaArray.getJSONObject(0).getString("stime");
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
					Log.v("eta_time", calendar.getTimeZone() + " - " + calendar.getTime() + " - " + calendar.getTimeInMillis());
					calendar.set(Integer.parseInt(serverTime.substring(0, 4)), Integer.parseInt(serverTime.substring(5, 7)) - 1,
							Integer.parseInt(serverTime.substring(8, 10)), Integer.parseInt(serverTime.substring(11, 13)),
							Integer.parseInt(serverTime.substring(14, 16)), Integer.parseInt(serverTime.substring(17, 19)));
					// Offset between the server clock and the device clock
					EtaManager.getInstance().setTimeOffset(calendar.getTimeInMillis() - System.currentTimeMillis());
					// A positive offset means the server clock is ahead; for example server
					// 10:00:05 against device 10:00:00 gives 5000 ms.
					Log.v("eta_time", "" + (calendar.getTimeInMillis() - System.currentTimeMillis()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores a flag in the "KMB" preferences that makes onProviderDisabled stop showing its
	 * dialog; nothing in this class clears it.
	 */
	public void setGpsErrorFlag(){
		SharedPreferences myPrefs = getSharedPreferences("KMB", MODE_PRIVATE);
		SharedPreferences.Editor mySharedPreferencesEditor = myPrefs.edit();
		mySharedPreferencesEditor.putBoolean("GPSError_P2P", true);
		mySharedPreferencesEditor.commit();
	}
	/**
	 * Both badges always share one visibility; hidden uses INVISIBLE, so they keep their space.
	 */
	public void setUpdateBadgeVisible(boolean visible)
	{
		updateBadge1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		updateBadge2.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	public boolean isGpsErrorSet(){
		SharedPreferences myPrefs = getSharedPreferences("KMB", MODE_PRIVATE);
		return myPrefs.getBoolean("GPSError_P2P", false);
	}
    
	/**
	 * Fades rootLayout, the settings menu, out over 500 ms; HideAfterAnimationListener handles the
	 * end of the fade.
	 */
	public void backBtnPress(View v){
	    Animation animation = new AlphaAnimation(1,0);
	    animation.setDuration(500);
		animation.setRepeatMode(Animation.RESTART);
		
		animation.setAnimationListener(new HideAfterAnimationListener(this));
		
		rootLayout.startAnimation(animation);

	}
	
	public void bookmarkBtnPress(View v){
		// Records an analytics event, then opens the bookmark ETA screen.
		MainHomeActivity.analytics.trackEvent("我的最愛","我的最愛","我的最愛",-1);
		Intent intent = new Intent();
		intent.setClass(this, BookmarketaActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Toggles the menu: visibility changes at once, then a 250 ms fade runs in the matching
	 * direction, with a listener that receives the menu layout.
	 */
	public void settingBtnPress(View v){
		RelativeLayout menuLayout = (RelativeLayout)findViewById(R.id.menuRelativeLayout);
		Button menuButton = (Button)findViewById(R.id.button1);

		AlphaAnimation animation;
		
		if(menuLayout.getVisibility()==View.GONE){
			menuLayout.setVisibility(View.VISIBLE);
	    	animation = new AlphaAnimation(0,1);
			animation.setDuration(250);
			animation.setRepeatMode(Animation.RESTART);	
			animation.setAnimationListener(new ViewShowAnimationListener(this, menuLayout));		
		}else{
			menuLayout.setVisibility(View.GONE);
	    	animation = new AlphaAnimation(1,0);
			animation.setDuration(250);
			animation.setRepeatMode(Animation.RESTART);
			animation.setAnimationListener(new ViewHideAnimationListener(this, menuLayout));
		}
		menuLayout.startAnimation(animation);
	    
	  	
		if(menuButton != null)
		menuButton.setBackgroundColor(this.getResources().getColor(R.color.alpha));
		
	}

	/**
	 * Rebuilds expandedGroups with one false per promoArray group; it must run after promoArray is
	 * replaced so onGroupClick indices line up.
	 */
	public void resetExpandState() {
		expandedGroups.clear();
		for(int i = 0; i < promoArray.length();i++)
			expandedGroups.add(false);			
	}

	/**
	 * Checks for a missing point first, then for equal points, each with its own error dialog;
	 * otherwise opens SearchResultActivity with the areas, stop codes, ids and E6 coordinates, and
	 * copies the ids into RouteSelection.
	 */
	public void searchBtnPress(View v){
			if(startPointId.equals("")||endPointId.equals("")){
						AlertDialog.Builder adb = new AlertDialog.Builder(P2PSearchActivity.this);
						adb.setTitle(R.string.error).setMessage(getString(R.string.Point2PointViewController_alertText)).setCancelable(false).setPositiveButton(getString(R.string.enter), new P2PSearchDialogCancelListener(this));
						AlertDialog alert = adb.create();
						alert.show();			
				
			}else if(startPointId.equals(endPointId)){
				AlertDialog.Builder  adb  = new AlertDialog.Builder(P2PSearchActivity.this);
				adb.setTitle(R.string.error).setMessage(getString(R.string.startingAnddestinationRepeated)).setCancelable(false).setPositiveButton(getString(R.string.enter), new P2PSearchNoticeCancelListener(this));
				AlertDialog alert = adb.create();
				alert.show();			
			}							
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, SearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startSearchArea",startSearchArea);
				bundle.putString("endSearchArea",endSearchArea);
				bundle.putString("startStopcode", startStopCode);
				bundle.putString("endStopcode", endStopCode);
				bundle.putString("startPoint", startPointId);
				bundle.putString("endPoint", endPointId);
				bundle.putInt("map_refine_start_search_latitude_e6", startLatE6);
				bundle.putInt("map_refine_start_search_longitude_e6", startLngE6);
				bundle.putInt("map_refine_end_search_latitude_e6", endLatE6);
				bundle.putInt("map_refine_end_search_longitude_e6", endLngE6);
				intent.putExtras(bundle);
		
				RouteSelection.startPoint = startPointId;
				RouteSelection.endPoint = endPointId;
				startActivity(intent);
				// Clearing tabChanged keeps onStop, which runs as the result screen covers this
				// one, from collapsing the start and search rows.
				MainHomeActivity.instance.tabChanged = false;
			}
	}
	
	/**
	 * Handles area picker results (1002 start, 1003 end) and the synthetic results onCreate builds
	 * from the "p2p" extra (1004 start, 1005 end). The result code is not checked, and a null
	 * intent, as from a cancelled picker, is ignored. Clearing ready keeps later location fixes
	 * from replacing the chosen start.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(intent==null)
			return;
		ready = false;
		Bundle b = intent.getExtras();

		String district = b.getString("district");
		String area = b.getString("area");
		String searchArea = b.getString("id");

		// The "district\narea" label is used for whichever end the request code selects.
		String start = district+"\n"+area; 
		// Picker results carry coordinates already in E6 form. The start and search rows are
		// shown, and the end button weight drops from 2.0 to 1.3 to make room.
		if(requestCode == 1002){
					
			startSearchArea = b.getString("searchArea");
			startStopCode = b.getString("stop_code");
			startText.setText(start);
			startPointId = searchArea;
			
			startLatE6 = b.getInt("map_refine_latitude_e6_chosen", 0);
	        startLngE6 = b.getInt("map_refine_longitude_e6_chosen", 0);
			startView.setImageResource(R.drawable.p2p_nowpoint);
			startButtonLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) endButtonLayout.getLayoutParams();
			param.weight = 1.3f;
			endButtonLayout.setLayoutParams(param);
			startBar.setVisibility(View.VISIBLE);
			endBar.setVisibility(View.GONE);
			
			
			awaitingAreaSelect = false;
			// The picker has returned, and tabChanged is set so that leaving the tab later resets
			// the rows in onStop.
			MainHomeActivity.instance.tabChanged = true;
		}
		else if(requestCode == 1003){
			
			endSearchArea = b.getString("searchArea");
			endStopCode = b.getString("stop_code");
			String end = district+"\n"+area; 
			endText.setText(end);
			endPointId = searchArea;
			endLatE6 = b.getInt("map_refine_latitude_e6_chosen", 0);
	        endLngE6 = b.getInt("map_refine_longitude_e6_chosen", 0);
			startButtonLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) endButtonLayout.getLayoutParams();
			param.weight = 1.3f;
			endButtonLayout.setLayoutParams(param);
			startBar.setVisibility(View.VISIBLE);
			endBar.setVisibility(View.GONE);
			
			
			awaitingAreaSelect = false;
			MainHomeActivity.instance.tabChanged = true;
		}
		else if(requestCode == 1004){
			
			startText.setText(start);
			
			startSearchArea = b.getString("searchArea");
			startStopCode = b.getString("stop_code");
			startPointId = searchArea;
			
			String startLatString = b.getString("p2p_start_latitude_chosen");
			
			if ( startLatString != null )
	        {
				startLatE6 = (int) (1E6 * Double.valueOf(startLatString));
	        }
			else
			{
				startLatE6 = 0;
			}
			String startLngString = b.getString("p2p_start_longitude_chosen");
			if ( startLngString != null )
	        {
				startLngE6 = (int) (1E6 * Double.valueOf(startLngString));
	        }
			else
			{
				startLngE6 = 0;
			}
			startView.setImageResource(R.drawable.p2p_nowpoint);
		}
		else if(requestCode == 1005){
			endText.setText(start);
			
			endSearchArea = b.getString("searchArea");
			endStopCode = b.getString("stop_code");
			endPointId = searchArea;
			String endLatString = b.getString("p2p_end_latitude_e6_chosen");
			if ( endLatString != null )
	        {
				endLatE6 = (int) (1E6 * Double.valueOf(endLatString));
	        }
			else
			{
				endLatE6 = 0;
			}
			
			String endLngString = b.getString("p2p_end_longitude_e6_chosen");
			if ( endLngString != null )
	        {
				endLngE6 = (int) (1E6 * Double.valueOf(endLngString));
	        }
			else
			{
				endLngE6 = 0;
			}
		}
	}
	
	/**
	 * Opens RoutePromoActivity for the tapped item in the group's content array. Each field is
	 * copied under its own try, so a missing or non-string field becomes "" instead of aborting,
	 * and a JSON null image or video becomes null. Always returns true, also when the group or
	 * content lookup fails and the outer catch prints the error.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		JSONArray contentArray;
		try {
			contentArray = promoArray.getJSONObject(groupPosition).getJSONArray("content");
			JSONObject childObj = contentArray.getJSONObject(childPosition);

			Intent intent = new Intent();
			intent.setClass(this, RoutePromoActivity.class);
			Bundle bundle = new Bundle();
			
			try {
				bundle.putString("title", (String)childObj.get("title"));
			} catch (Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				bundle.putString("title", "");
			}
			
			try {
				bundle.putString("content", (String)childObj.get("content"));
			} catch (Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				bundle.putString("content", "");
			}

			try {
				// A value whose class is that of JSONObject.NULL is passed on as a Java null.
				String img = childObj.get("image").getClass().equals(JSONObject.NULL.getClass())?
							null					
							:(String)childObj.get("image");
				bundle.putString("image", img);
			} catch (Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				bundle.putString("image", "");
			}
			
			try {
				String vid = childObj.get("video").getClass().equals(JSONObject.NULL.getClass())?
							null					
							:(String)childObj.get("video");
				bundle.putString("video", vid);
			} catch (Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				bundle.putString("video", "");
			}
			
			try {
				bundle.putString("urlprefix", urlPrefix);
			} catch (Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				bundle.putString("urlprefix", "");
			}

			intent.putExtras(bundle);

			startActivity(intent);
			// If the title is missing, get throws after the activity has already started and the
			// outer catch takes over.
			MainHomeActivity.analytics.trackEvent("星級推介", "星級推介", (String) childObj.get("title"), -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
        return true;
	}

	/**
	 * Toggles the stored flag when the position is in range, then looks for a "content" array: if
	 * present it returns false and the list expands the group as usual; if absent the
	 * JSONException path opens the promotion itself and returns true to consume the click. A group
	 * also missing title, content, image or video falls through to false.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		try {
			if (groupPosition <= expandedGroups.size() - 1) {
				if (!(Boolean) expandedGroups.get(groupPosition)) {
					expandedGroups.set(groupPosition, true);
				} else {
					expandedGroups.set(groupPosition, false);
				}
			}
			promoArray.getJSONObject(groupPosition).getJSONArray("content");
		} catch (JSONException e) {
			// A group without content opens its promotion directly
			e.printStackTrace();
			try {
				JSONObject groupObj = promoArray.getJSONObject(groupPosition);
				Intent intent = new Intent();
				intent.setClass(this, RoutePromoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", (String)groupObj.get("title"));
				bundle.putString("content", (String)groupObj.get("content"));
				bundle.putString("image", groupObj.get("image").getClass().equals(JSONObject.NULL.getClass())?
							null
							:(String)groupObj.get("image"));
				bundle.putString("video", groupObj.get("video").getClass().equals(JSONObject.NULL.getClass())?
							null
							:(String)groupObj.get("video"));
				bundle.putString("urlprefix", urlPrefix);
				intent.putExtras(bundle);
				startActivity(intent);
				MainHomeActivity.analytics.trackEvent("route promote", "select route promote", "section: " + (String) groupObj.get("title"), -1);
				return true;
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Order matters here: EtaManager and DatabaseHelper get this activity as listener before
	 * requests go out, locations and the locale are ready before onLocationChanged reads them,
	 * ready is set so a fix can fill the start point, and the "p2p" extra is applied last so its
	 * points override the location-derived start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		EtaManager.getInstance().clearRequests();
		EtaManager.getInstance().setListener(this);
		
		// Request the server time
    	EtaManager.getInstance().requestServerTime();

		// With saved routes, requestAllEta goes out now and dataLoaded becomes true, so ETAGETALL
		// results then only save ids.
		routeNumbers = EtaManager.getInstance().getSavedStopIds(this);		
		if (routeNumbers.size() > 0)
		{
			// Request ETA for the saved favorites
	    	EtaManager.getInstance().requestAllEta();
	    	dataLoaded = true;
		}
		
		
		
		searchEditText = (EditText)findViewById(R.id.editText1);
		searchEditText.setOnEditorActionListener(new P2PEditorActionListener(this, imm));
		searchEditText.addTextChangedListener(new P2PSearchTextWatcher(this));	

		mainList = (ListView)findViewById(R.id.mainlist); 
		mainList.setDividerHeight(0);
	 	searchButton = (ImageView)findViewById(R.id.search_btn);

	 	cancelButton = (RelativeLayout)findViewById(R.id.cancel_btn);

		searchButton.setOnClickListener(new P2PSearchShowInputListener(this));
		cancelButton.setOnClickListener(new P2PSearchClearListener(this));		

		// backBtnPress fades this out: the back button sits on the settings menu.
		rootLayout = (ViewGroup) findViewById(R.id.menuRelativeLayout);
		updateBadge1 = (TextView) findViewById(R.id.tvUpdateBadge1);
		updateBadge2 = (TextView) findViewById(R.id.tvUpdateBadge2);
		loadText = (TextView)findViewById(R.id.load_text);
		searchLayout = (RelativeLayout)findViewById(R.id.search_ly);
		startView = (ImageView)findViewById(R.id.startView);
		endView = (ImageView)findViewById(R.id.endView);
		startText = (TextView)findViewById(R.id.start_textView);
		endText = (TextView)findViewById(R.id.end_textView);
		dbDateText = (TextView)findViewById(R.id.dbDate);
		versionText = (TextView) findViewById(R.id.versionNumber);
		startBar = (ImageView)findViewById(R.id.imbar1);
		endBar = (ImageView)findViewById(R.id.imbar2);
		boxLayout0 = (LinearLayout)findViewById(R.id.box0);
		boxLayout1 = (LinearLayout)findViewById(R.id.box1);
		startButtonLayout = (RelativeLayout)findViewById(R.id.startButtonRelativeLayout);
		endButtonLayout = (RelativeLayout)findViewById(R.id.endButtonRelativeLayout);
		// The end button takes weight 2.0 while the start row is hidden; onActivityResult lowers
		// it to 1.3 when the row appears.
		android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) endButtonLayout.getLayoutParams();
		param.weight = 2.0f;
		endButtonLayout.setLayoutParams(param);
				
		ImageView footer = new ImageView(this);
		Resources r = this.getResources();
		// 50 dp converted to pixels for the screen density, for example 100 px at density 2.0.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
		footer.setMinimumHeight(px);
		footer.setBackgroundColor(r.getColor(R.color.White));
		footer.setImageResource(R.color.White);

    	locations = new ArrayList();

    	DatabaseHelper.callback = this;
    	DatabaseHelper.listener = this;
        engine = DatabaseHelper.getInstance();
	    // These area rows feed findNearestStop; the query runs synchronously here, unlike the
	    // later queryAsync calls.
	    cursor = engine.rawQuery("SELECT * FROM kmb_rs_distarea");

	    loadLocations(cursor);
	    
	    // The locale is read before any onLocationChanged call, which uses country and language to
	    // choose the name column.
	    country = getResources().getConfiguration().locale.getCountry();
	    language = getResources().getConfiguration().locale.getLanguage();

	    
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		versionText.setText("v " + versionName);
		
		ready = true;
		
		SharedPreferences myPrefs = getSharedPreferences("KMB", MODE_PRIVATE);
		String dbString = myPrefs.getString("DB_DATE", getString(R.string.DATABASE_DEFAULT_TIME));
		dbDateText.setText(dbString);
		// A stored latitude of "0" means no saved position; only the latitude is checked, and bad
		// stored text is printed and skipped by the catch.
		String lat = myPrefs.getString("Latitude", "0");
		String lng = myPrefs.getString("Longitude", "0");
		if ( !lat.equals("0") )
		{
			Location loc = new Location("LAST_LOCATION");
			try
			{
				loc.setLatitude(Double.parseDouble(lat));
				loc.setLongitude(Double.parseDouble(lng));
				onLocationChanged(loc);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// The last known network fix may be null, which sends onLocationChanged to its null branch
		// to build the list from saved routes or request all ETAs.
		onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

		
		// The extra holds "start||end", each part "district,area,id" optionally followed by two
		// more fields; field 3 goes under the longitude key and field 4 under the latitude key.
		// Example: end "D2,A2,34,114.1,22.3" gives endLngE6 114100000 and endLatE6 22300000.
		String location_bundle = getIntent().getStringExtra("p2p");
		if(location_bundle != null)
		{
			String points[] = ParamSplitter.split(location_bundle,"||");
			if(points.length==2)
			{
				String startFields[] = ParamSplitter.split(points[0], ",");
				
				String endFields[] = ParamSplitter.split(points[1], ",");
				
				Intent intent = new Intent();
				intent.putExtra("searchArea", startFields[2]);
				intent.putExtra("district", startFields[0]);
				intent.putExtra("area", startFields[1]);
				intent.putExtra("id", startFields[2]);
				
				if(startFields.length>3){
					intent.putExtra("p2p_start_longitude_chosen", startFields[3]);
					intent.putExtra("p2p_start_latitude_chosen", startFields[4]);
				}
				
				onActivityResult(1004, Activity.RESULT_OK, intent);
				
				intent = new Intent();
				intent.putExtra("searchArea", endFields[2]);
				intent.putExtra("district", endFields[0]);
				intent.putExtra("area", endFields[1]);
				intent.putExtra("id", endFields[2]);
				
				if(endFields.length>3){
					intent.putExtra("p2p_end_longitude_e6_chosen", endFields[3]);
					intent.putExtra("p2p_end_latitude_e6_chosen", endFields[4]);
				}
				
				onActivityResult(1005, Activity.RESULT_OK, intent);
				
			}else if(points.length==1){
				String endFields[] = ParamSplitter.split(points[0], ",");
				Intent intent = new Intent();
				intent.putExtra("searchArea", endFields[2]);
				intent.putExtra("district", endFields[0]);
				intent.putExtra("area", endFields[1]);
				intent.putExtra("id", endFields[2]);
				
				if(endFields.length>3){
					intent.putExtra("p2p_end_longitude_e6_chosen", endFields[3]);
					intent.putExtra("p2p_end_latitude_e6_chosen", endFields[4]);
				}
				
				onActivityResult(1005, Activity.RESULT_OK, intent);
				
			}

		}
		
		// promoArray is still empty here, so expandedGroups starts empty until onResult fills it.
		resetExpandState();
        
	}

	/**
	 * Drops all ETA subscriptions before releasing references, then lets the superclass finish.
	 */
	@Override
	public void onDestroy()
	{
		EtaManager.getInstance().clearRequests();
		
		startText = null;
		endText = null;
		startPointId = null;
		endPointId = null;
    	startSearchArea = null;
        endSearchArea = null;
		locations.clear();
		locations = null;
		promoArray = null;
		country = null;
		language = null;
		cursor = null;
		locations = null;
		engine = null;
		locationManager = null;
		dbDateText = null;
		versionText = null;
		rootLayout = null;
		super.onDestroy();
		System.gc();
		Log.e("TAG", "BusApp: destroyed P2PSearchActivity");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
	}

	 
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Records a Home key press as PRESS_HOME in the "KMB" preferences and always passes the
		  // key on to the superclass.
		  Log.d( getClass().getName(), "keyCode:" + keyCode );
		  // A Home key press is recorded in the "KMB" preferences as
		  // PRESS_HOME.
		  if ( keyCode == KeyEvent.KEYCODE_HOME ) {
		    SharedPreferences myPrefs = getSharedPreferences("KMB", MODE_PRIVATE);
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putBoolean("PRESS_HOME", true);
			editor.commit();
		  }
		
		  return super.onKeyDown(keyCode, event);
		}
	 
	/**
	 * For a real fix: saves the position, fills the start point from the nearest area when ready,
	 * and on the first fix since creation, pause or stop fires the "LISTA" query for routes near
	 * the position. A null fix builds the list from saved routes when there are any, otherwise
	 * requests all ETAs.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
			Log.v("p2pp2ploc","locloc "+locationRequested);
			SharedPreferences myPrefs = getSharedPreferences("KMB", MODE_PRIVATE);
			double curLat = location.getLatitude();
			double curLon = location.getLongitude();
			
			SharedPreferences.Editor editor = myPrefs.edit();
			// The saved text is read back by onCreate on the next launch as the starting position.
			editor.putString("Latitude", "" + curLat);
			editor.putString("Longitude", "" + curLon);
			editor.commit();
			
			HashMap node = findNearestStop(location);
			if (node != null)
			{
				String name = "";

                			if(country.equals("TW") && language.equals("zh")){
                				name = (String) node.get("name");
                			}else if(country.equals("HK") && language.equals("zh")){
                				name = (String) node.get("name");
                			}else if(country.equals("CN") && language.equals("zh")){
                				name = (String) node.get("name_cn");
                			}else{
                				name = (String) node.get("name_eng");
                			}

				// Area names must contain at least one ':', since names[1] is read; for example
				// "District:Area" shows as two lines.
				String[] names = name.split(":");
				if (ready)
				{
					startText.setText(names[0].trim() + "\n" + names[1].trim());
					// Truncating cast, so 22.3123456 degrees gives 22312345.
					startLatE6 = (int) (1E6 * location.getLatitude());
					startLngE6 = (int) (1E6 * location.getLongitude());
					startPointId = (String) node.get("id");
					Log.v("P2P", "onLocationChanged");

					startView.setImageResource(R.drawable.p2p_start);
				}
			}
			if(!locationRequested)
			{
				locationRequested = true;
				Log.v("p2pp2ploc2","locloc2 "+locationRequested);
				// Stop coordinates are stored scaled and offset in the database
				String nearbyRoutesQuery = "select kmb_routestopfile.subarea, group_concat(kmb_routestopfile.stop_seq,',') as seq, kmb_routestopfile.stop_seq, kmb_routestopfile.route_no, kmb_routestopfile.bound, origin,origin_cn,origin_chi, destination,destination_cn,destination_chi , kmb_routestopfile.stop_name,kmb_routestopfile.stop_name_cn,kmb_routestopfile.stop_name_chi from kmb_routestopfile join kmb_routeboundmaster on (kmb_routestopfile.route_no =   kmb_routeboundmaster.route_no AND kmb_routestopfile.bound =   kmb_routeboundmaster.bound_no   ) join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code   ) where  kmb_rs_stopinfo.lat > '" + (((curLat - 0.00226) * 17) + 29) + "' AND kmb_rs_stopinfo.lat < '" + (((curLat + 0.00226) * 17 ) + 29) + "' AND kmb_rs_stopinfo.lng > '" + (((curLon - 0.00259) * 13) + 23) + "' AND kmb_rs_stopinfo.lng < '" + (((curLon + 0.00259) * 13) + 23) + "' group by kmb_routestopfile.route_no, kmb_routestopfile.bound  " ;
				engine =  DatabaseHelper.getInstance();
				QueryResult listA = new QueryResult();
				listA.query = nearbyRoutesQuery;
				listA.error = "LISTA";
				engine.queryAsync(listA);
				Log.v("p2pp2ploc2","locloc22 "+locationRequested);
			}

            ApiConfig.logGps(this, location);
		}
		else
		{
			// routeNumbers is filled in onCreate before any call here, so it is not null in this
			// branch.
			if (routeNumbers.size() > 0){
				populateRouteList();
			}else{
				EtaManager.getInstance().requestAllEta();
			}
		}
	}

	/**
	 * Drops ETA subscriptions, marks the pause so onResume re-subscribes visible rows, clears the
	 * flags so the next fix queries again and a new list can be built, sets ready so a fix can
	 * fill the start point again, and stops location updates.
	 */
	@Override
	public void onPause()
	{
		EtaManager.getInstance().clearRequests();
		resumedFromPause = true;
		
	    locationRequested = false;
		loadingRoutes = false;
		ready = true;
		locationManager.removeUpdates(this);
		
		super.onPause();
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
		// Shows the GPS dialog unless the error flag is set; the positive button goes to
		// P2PSearchLocationSettingsListener, the negative one to P2PSearchCancelListener.
		if (!isGpsErrorSet())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("GPS").setMessage(getString(R.string.openGPS))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.enter), new P2PSearchLocationSettingsListener(this))
				.setNegativeButton(getString(R.string.cancel), new P2PSearchCancelListener(this));
	        
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
	}
	
	@Override
	public void onProviderEnabled(String provider)
	{
		
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.v("onRestart", "onRestart");
		// Clears the stored route selection each time the activity comes back from being stopped.
		RouteSelection.selection = "";
	}
	
	/**
	 * Re-registers as ETA listener, re-subscribes visible rows after a pause, restarts the reload
	 * thread when it is not alive, resumes location updates when ready, re-reads the locale and
	 * checks the app update status on every resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		EtaManager.getInstance().setListener(this);
		
		MainHomeActivity.instance.tabChanged = true;
		
		if (resumedFromPause){
			
			resumedFromPause = false;
			
			DatabaseHelper.listener = this;
			
			for (int i = firstVisible; i < lastVisible; i++){
				if(i < displayedStops.size())
				{
					// Rows with an empty stop code, such as the appended saved routes, and rows
					// already requested are skipped; onPause cleared the requests but not these
					// flags.
					if((!((StopEntry)displayedStops.get(i)).getStopCode().equals(""))&&((StopEntry)displayedStops.get(i)).isEtaRequested() == false)
					{
						((StopEntry)displayedStops.get(i)).setEtaRequested(true);
						EtaManager.getInstance().subscribeEta(this,
							((StopEntry)displayedStops.get(i)).getRouteNo(),
							((StopEntry)displayedStops.get(i)).getBound(),
							((StopEntry)displayedStops.get(i)).getStopCode().replace("-", ""),
							((StopEntry)displayedStops.get(i)).getStopSeq());
					}
				}
			}
			mainList.invalidateViews();
    	
		}
		if(routeThread != null){
			Log.v("reloadttread","resume "+threadRunning+ routeThread.isAlive());
			if(!routeThread.isAlive())
			{
				threadRunning = true;
				try{
					// Starting a thread that has already run throws IllegalThreadStateException,
					// which the catch only logs.
					routeThread.start();
				}catch (Exception e)
				{
					Log.v("reloadttread","exex "+threadRunning+ routeThread.isAlive());
				}
			}
		}
		if (ready)
        {
                // Minimum time and distance of 0 ask for every network fix; each one reaches
                // onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, P2PSearchActivity.this);
                ready = true;
        }
		
		ViewGroup top = (LinearLayout)findViewById(R.id.adBannerLayout);
		
		country = getResources().getConfiguration().locale.getCountry();
		language = getResources().getConfiguration().locale.getLanguage();
			checkAppUpdate(dbDateText.getText().toString());
        

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * When tabChanged is set and the picker is not open, collapses the header back to the end
	 * button alone with weight 2.0 and its default text; the stored start and end ids are kept. In
	 * every case ETA subscriptions are dropped and the location, loading and thread flags cleared.
	 */
	@Override
	public void onStop()
	{
		if(MainHomeActivity.instance.tabChanged)
		{
			MainHomeActivity.instance.tabChanged = false;

			if(!awaitingAreaSelect){
				startButtonLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) endButtonLayout.getLayoutParams();
				param.weight = 2.0f;
				endButtonLayout.setLayoutParams(param);
				startBar.setVisibility(View.GONE);
				endBar.setVisibility(View.VISIBLE);
				endText.setText(R.string.endName);
			}
		}
		EtaManager.getInstance().clearRequests();
		
		locationRequested = false;
		loadingRoutes = false;
		threadRunning = false;
		super.onStop();
	}
	
	/**
	 * Opens the area picker as type 0; its result returns under request code 1002 to the start
	 * branch of onActivityResult.
	 */
	public void startBtnPress(View v){
		MainHomeActivity.instance.tabChanged = false;
		awaitingAreaSelect = true;
		Intent intent = new Intent();
		intent.setClass(this, AreaSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, 1002);
	}

	/**
	 * Same as startBtnPress with type 1 and request code 1003 for the end point.
	 */
	public void endBtnPress(View v){
		MainHomeActivity.instance.tabChanged = false;
		awaitingAreaSelect = true;
		Intent intent = new Intent();
		intent.setClass(this, AreaSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, 1003);
	}
	
	/**
	 * Starts a forced timetable update check with the shared DatabaseHelper and this activity as
	 * context and listener.
	 */
	public void updateBtnPress(View v){
		
		new TimetableUpdater(
				this, 
				engine, 
				this).checkUpdate(true);
	} 
	
	 /**
	  * Dispatches on the tapped view's id to the update check or one of two settings pages (type 2
	  * and type 3), then toggles the menu through settingBtnPress, which closes it when it is
	  * open.
	  */
	 public void menuBtnPress(View view){
			
			if(view.getId()==R.id.updateBtn){
				
				new TimetableUpdater(
						this, 
						engine, 
						this).checkUpdate(true);
				
			}else if(view.getId() == R.id.alertBtn){
				MainHomeActivity.instance.tabChanged = false;
				Intent intent = 
					new Intent(this, SettingPreferenceActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				
				MainHomeActivity.analytics.trackPageView("/提示音效設定");
			}else if(view.getId() == R.id.languageBtn){
				MainHomeActivity.instance.tabChanged = false;
				Intent intent = 
					new Intent(this, SettingPreferenceActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				
				MainHomeActivity.analytics.trackPageView("/語言設定");
			}
			
			settingBtnPress(null);
		
		}
		
		/**
		 * Clears tabChanged so onStop keeps the header rows, records an analytics event and opens
		 * the passenger notice list.
		 */
		public void newsBtnPress(View view){
			MainHomeActivity.instance.tabChanged = false;
			MainHomeActivity.analytics.trackEvent("最新交通消息","最新交通消息","最新交通消息",-1);
			Intent intent = new Intent();
			intent.setClass( this, PassengerNoticeListmainActivity.class);
			startActivity(intent);
		}
		
}
