/*
 * Supplies the rows of a route's stop list, where each item is a HashMap of stop fields. getView
 * binds the locale-specific name, the fare text, the start/end markers, a promotion button and the
 * nearest-stop styling. It reads shared state from the activity (responseItems, start and end stop
 * codes, location flags) and writes the nearest stop's details back to it. Button clicks go to
 * StopPromoClickListener and AlightingAlertListener, which reach back through this adapter's
 * activity. setItems swaps the list and filter flag without calling notifyDataSetChanged.
 */
package com.seltevex.kmb.mobile.direct;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.ImageLoadRequest;
import com.seltevex.kmb.mobile.holder.ArrivalRowHolder;
import com.seltevex.kmb.mobile.model.LocaleTag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class StopListAdapter extends BaseAdapter{
	
	final ResultListActivity activity;
	private Activity context;
	public ArrayList items;
	/**
	 * Country and language are read once at construction, so a later locale change does not alter
	 * the names in existing rows.
	 */
	String country;
	String language;
	boolean isFiltered;

	public StopListAdapter(ResultListActivity parent, Activity context, ArrayList items, boolean isFiltered) {
		this.activity = parent;
		this.items = items;
		this.context = context;
		this.country = context.getResources().getConfiguration().locale.getCountry();
		this.language = context.getResources().getConfiguration().locale.getLanguage();
		this.isFiltered = isFiltered;
		
	}
	
	/**
	 * Casts without checking, so every entry of items must be a HashMap; an out-of-range position
	 * throws from ArrayList.get.
	 */
	public HashMap getItemMap(int position)
	{
		return (HashMap) items.get(position);
	}
	
	public void setItems(ArrayList items, boolean isFiltered) {
		this.items = items;
		this.isFiltered = isFiltered;	
	}
	
	/**
	 * Scans at most 30 running services reported by ActivityManager and returns true at the first
	 * whose class name is the reminder service; it returns false if none match or the list is
	 * empty.
	 */
	public boolean isReminderRunning()
	{
		boolean result = false;
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningServices is declared to return a List; not every host gives an ArrayList.
		java.util.List services = manager.getRunningServices(30);
		for(int i = 0; i< services.size(); i++)
		{
			if( ((ActivityManager.RunningServiceInfo)services.get(i)).service.getClassName().toString().equals("com.seltevex.kmb.mobile.ReminderService"))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return getItemMap(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		String stationName = "";
	    // A row is inflated and given an ArrivalRowHolder tag only when no recycled view is
	    // supplied; reused views keep the holder they already carry.
	    if (convertView == null)
	    {
	        convertView = context.getLayoutInflater().inflate(R.layout.resultlist_listitem, null);
	        ArrivalRowHolder h = new ArrivalRowHolder(convertView);
	        convertView.setTag(h);
	    }
	    
	    ArrivalRowHolder holder = (ArrivalRowHolder)convertView.getTag();
	    // onImageLoaded checks this to skip a row that has since been bound to another stop.
	    holder.position = position;
	    HashMap map = (HashMap) items.get(position);
	    
	    // Name field chosen by locale: zh with TW or HK uses stationName, zh with CN uses
	    // stationName_cn, and any other locale, e.g. en-US, uses stationName_en.
	    if(country.equals("TW") && language.equals("zh"))
	    {
	    	stationName = (String) map.get("stationName");
	    }
	    else if(country.equals("HK") && language.equals("zh"))
	    {
	    	stationName = (String) map.get("stationName");
	    }
	    else if(country.equals("CN") && language.equals("zh"))
	    {
	    	stationName = (String) map.get("stationName_cn");
	    }
	    else
	    {
	    	stationName = (String) map.get("stationName_en");
	    }

	    String airFare = (String) map.get("price");
	    String normalFare = (String) map.get("hotPrice");
	    String area = (String) map.get("area");
	    
	    TextView stationNameLabel = holder.getStationNameLabel();
	    TextView fareLabel = holder.getBusPriceLabel();
	    ImageView lineIconA = holder.getDownlineIcon();
	    ImageView lineIconB = holder.getLineIcon();
	    ImageView stationIcon = holder.getStationIcon();
	    Button advertButton = holder.getArrowButton();
	    // A new listener bound to this row's map is attached on every bind, replacing the one left
	    // from the stop this view showed before.
	    advertButton.setOnClickListener(new StopPromoClickListener(this, map));
	    advertButton.setTag(position);
	    
	    try
	    {
		    for (int i = 0; i < this.activity.responseItems.size(); i++)
		      {
		        JSONObject stopInfo = (JSONObject)this.activity.responseItems.get(i);
		        if (stopInfo.get("stop_code").equals(map.get("stop_code")))
		        {
		          if ((stopInfo.get("hotmob_code") != JSONObject.NULL) && (stopInfo.getString("hotmob_code").length() > 0))
		          {
		             advertButton.setBackgroundResource(R.drawable.advert);
		          }
		          else
		          {
		              advertButton.setBackgroundResource(R.drawable.star);
		          }
		          if (stopInfo.get("thumb") != JSONObject.NULL)
		          {
		            String thumbUrl = stopInfo.getString("thumb");
		            if (!thumbUrl.startsWith("http://") && !thumbUrl.startsWith("https://")) {
		              thumbUrl = "http://" + thumbUrl;
		            }
		            ImageLoadRequest imageRequest = ImageLoadRequest.create(this.activity, "route_promote_ad");
		            imageRequest.activity = this.activity;
		            // A null result leaves the advert or star background in place; the pass at the
		            // end of getView separately starts a load with the activity as listener.
		            Drawable thumb = imageRequest.loadDrawable(thumbUrl);
		            if (thumb != null)
		            {
		                // The image is scaled to a square of the star size without filtering, then
		                // given the device density before use as the button background.
		                int adSize = ResultListActivity.getStarSize(activity);
		                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable)thumb).getBitmap(), adSize, adSize, false);
		                BitmapDrawable scaledThumb = new BitmapDrawable(bitmap);
		                scaledThumb.setTargetDensity(LocaleTag.getDensity(this.activity));
		                advertButton.setBackgroundDrawable(scaledThumb);
		            }
		          }
		          // Only the first matching entry is used.
		          break;
		        }
		        // rows without a matching stop info show the plain arrow
		        advertButton.setBackgroundResource(R.drawable.arrow2);
		      }
	    }
	    catch (Exception e)
	    {
	    	
	    }
	    
	    Button reminderButton = holder.getBellButton();
	    // The views are reset to visible first because recycled views keep the previous row's
	    // state.
	    fareLabel.setVisibility(View.VISIBLE);
	    stationNameLabel.setText(stationName);
	    
	    // Example: price "4.2" with hotPrice "0" gives the air label plus ":$4.2 ". A hotPrice of
	    // "5.1" adds two spaces, the normal label and ":$5.1". Both values "0" empty the text and
	    // hide the label.
	    String priceText;
	    if (normalFare.equals("0")) {
	        priceText = activity.getString(R.string.air) + ":$" + airFare + " ";
	    }
	    else
	    {
	        priceText = activity.getString(R.string.air) + ":$" + airFare + "  " + activity.getString(R.string.normal) + ":$" + normalFare;
	    }
	    if (normalFare.equals("0") && airFare.equals("0"))
	    {
	    	priceText = "";
	    	fareLabel.setVisibility(View.INVISIBLE);
	    }
	    
	    fareLabel.setText(priceText);
	    lineIconA.setVisibility(View.VISIBLE);
	    lineIconB.setVisibility(View.VISIBLE);
	    stationIcon.setVisibility(View.VISIBLE);
	    reminderButton.setVisibility(View.VISIBLE);
	    
	    // The start stop, matched by area or by the activity's start stop code, gets the get-on
	    // icon and hides the bell and both line icons. The end stop gets the get-off icon with the
	    // bell shown; every other stop hides the station icon and the bell.
	    if ((area.equals(RouteSelection.startArea)) || (map.get("stop_code").equals(this.activity.startStopCode)))
	    {
	    	stationIcon.setBackgroundResource(R.drawable.search_geton2);
	    	reminderButton.setVisibility(View.INVISIBLE);
	    	lineIconA.setVisibility(View.INVISIBLE);
	    	lineIconB.setVisibility(View.INVISIBLE);
	    }
	    else
	    {
	      if ((area.equals(RouteSelection.endArea)) || (map.get("stop_code").equals(this.activity.endStopCode)))
	      {
	    	  stationIcon.setBackgroundResource(R.drawable.search_getoff2);
	    	  reminderButton.setVisibility(View.VISIBLE);
	    	  lineIconB.setVisibility(View.INVISIBLE);
	    	  lineIconA.setVisibility(View.INVISIBLE);
	      }
	      else
	      {
	    	  stationIcon.setVisibility(View.INVISIBLE);
	    	  reminderButton.setVisibility(View.INVISIBLE);
	      }
	    }
	    // With neither area set, every row shows the bell, overriding the choice made above.
	    if ((RouteSelection.startArea.equals("")) && (RouteSelection.endArea.equals("")))
	    {
	    	reminderButton.setVisibility(View.VISIBLE);
	    }
	    
	    try
		{
	    	
	    	// Applied to every row before the nearest-stop styling below, which may replace it; a
	    	// NullPointerException thrown here is ignored.
	    	activity.bindPlainRow(holder);
	    	
		}
		catch (NullPointerException e) {
		}
	    
	    Boolean nearest = (Boolean)map.get("nearest_current_location");
	    if ((nearest != null) && (nearest.booleanValue()))
	    {
	      // The nearest stop's details are copied to the activity once each time updateNearest
	      // picks a stop. Dashes are stripped from the code, e.g. "AB-12" becomes "AB12". Later
	      // binds only update nearestIndex and the highlight.
	      if ((this.activity.locationReady) && (!this.activity.nearestSet))
	      {
	    	this.activity.nearestSet = true;
	    	this.activity.seq = map.get("seq").toString();
	    	this.activity.stopCode = map.get("stop_code").toString().replace("-", "");
	    	this.activity.stopNameEn = map.get("stationName_en").toString();
	    	this.activity.stopNameCn = map.get("stationName_cn").toString();
	    	this.activity.stopNameTc = map.get("stationName").toString();
	    	this.activity.etaTitle = stationName;
	      }
	      
	      // Set on each bind of a nearest-flagged row, so it holds the last such position bound.
	      // That row then gets the ETA style when hasEta is set, else the arriving style.
	      this.activity.nearestIndex = position;
	      if(this.activity.hasEta)
	      {
	    	  activity.bindEtaRow(holder);
	      }
	      else
	      {
	    	  this.activity.bindArrivingRow(holder);
	      }
	    }
	    
	    // The tag holds the row position, and the alert listener stores the clicked view on the
	    // activity, where this position can be read back.
	    reminderButton.setTag(position);
	    reminderButton.setOnClickListener(new AlightingAlertListener(this));
	    
		try
	    {
	      // A second pass starts an asynchronous thumbnail load keyed by this position, with the
	      // activity as listener. It returns at the first matching stop_code whether or not a
	      // thumb exists; with no match or after any exception, the view is returned as bound.
	      for (int i = 0; i < this.activity.responseItems.size(); i++)
	      {
	        JSONObject stopInfo = (JSONObject)this.activity.responseItems.get(i);
	        if (stopInfo.get("stop_code").equals(map.get("stop_code")))
	        {
	          if (stopInfo.get("thumb") != JSONObject.NULL)
	          {
	            String thumbUrl = stopInfo.getString("thumb");
	            if (!thumbUrl.startsWith("http://") && !thumbUrl.startsWith("https://")) {
	              thumbUrl = "http://" + thumbUrl;
	            }
	            Log.v("KMB", "thumbURL " + thumbUrl);
	            ImageLoadRequest imageRequest = ImageLoadRequest.create(this.activity, "route_promote_ad");
	            imageRequest.listener = this.activity;	          
	            imageRequest.load(thumbUrl, position);
	          }
	          return convertView;
	        }
	      }
	      return convertView;
	    }
	    catch (Exception e)
	    {
	    }
		
		return convertView;
	}

}
