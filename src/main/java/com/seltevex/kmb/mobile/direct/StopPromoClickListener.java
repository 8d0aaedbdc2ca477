/*
 * Handles a tap on a stop's promotion button by finding the response entry with the same
 * stop_code. An entry with a non-empty hotmob_code ends the click at once. Otherwise an external
 * app or URI from rsa_droidextappurl is tried, then a web page from rsa_droidexthttpurl. If either
 * opens, an analytics event is sent and the click ends; if neither does, RoutePromoActivity is
 * opened with the entry's title, content, image and video, followed by the same event. Any
 * exception outside the inner guards ends the click silently.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.RoutePromoActivity;
import com.seltevex.kmb.mobile.engine.RouteSelection;

import java.util.HashMap;

import org.json.JSONObject;

class StopPromoClickListener implements View.OnClickListener {

	final StopListAdapter adapter;
	final HashMap stop;

	StopPromoClickListener(StopListAdapter s, HashMap m)
	{
		adapter = s;
		stop = m;
	}

	public void onClick(View view) {
		
		try
		{
			boolean isRedirected = false;
			// Only the first entry whose stop_code equals this stop's is acted on; every path
			// inside returns, so later entries are never reached.
			for (int i = 0; i<adapter.activity.responseItems.size(); i++)
				{

				JSONObject promo = (JSONObject)adapter.activity.responseItems.get(i);
				if (!promo.get("stop_code").equals(stop.get("stop_code"))) continue;
				if ((promo.get("hotmob_code") != JSONObject.NULL) && (promo.getString("hotmob_code").length() > 0))
				{
		        	return;
				}
		        try
		        {
		        	// The same value is tried first as a package name to launch and, if no such
		        	// app is found, as a URI to view. A failure is logged, and the web URL is
		        	// tried next.
		        	if (promo.get("rsa_droidextappurl") != JSONObject.NULL)
		        	{
		        		PackageManager packageManager = adapter.activity.getPackageManager();
		        		Intent launchIntent = packageManager.getLaunchIntentForPackage(promo.getString("rsa_droidextappurl"));
		        		if (launchIntent != null)
		        		{
		        			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			adapter.activity.startActivity(launchIntent);
		        			isRedirected = true;
		        		}
		        		else
		        		{
		        			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getString("rsa_droidextappurl")));
		        			adapter.activity.startActivity(viewIntent);
		        			isRedirected = true;
		        		}
		        	}
		        }
		        catch (Exception e)
		        {
		        	Log.v("TAG", "-- Bus Stop Ad App not found--");
		        }
		        
		        try
		        {
		          // Skipped when the app step already opened something, so at most one external
		          // screen is started.
		          if ((!isRedirected) && (promo.get("rsa_droidexthttpurl") != JSONObject.NULL))
		          {
		        	  adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getString("rsa_droidexthttpurl"))));
		        	  isRedirected = true;
		          }
		        }
		        catch (Exception e)
		        {
		        	Log.v("TAG", "-- Bus Stop Ad Web not found--");
		        }

		        // The event label joins route number, bound, stop name and promotion title with "
		        // & ", and it is sent only after a redirect.
		        if (isRedirected)
		        {
		        	MainHomeActivity.analytics.trackEvent("搜尋結果", "巴士站廣告", RouteSelection.routeNo +" & " + RouteSelection.bound + " & " + stop.get("stationName") + " & " + promo.getString("title"), -1);
		        	return;
		        }

		        // no external app or web page was opened: show the promotion screen
		        Intent intent = new Intent();
		        intent.setClass(adapter.activity, RoutePromoActivity.class);
		        Bundle bundle = new Bundle();
		        
		        // Each extra falls back to an empty string when its key is missing or not a
		        // string, so RoutePromoActivity receives all four keys.
		        try
		        {
		        	bundle.putString("title", (String)promo.get("title"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	bundle.putString("title", "");
		        }
		        try
		        {
		        	bundle.putString("content", (String)promo.get("content"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	bundle.putString("content", "");
		        }
		        try
		        {
		        	bundle.putString("image", (String)promo.get("image"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	bundle.putString("image", "");
		        }
		        try
		        {
		        	bundle.putString("video", (String)promo.get("video"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	bundle.putString("video", "");
		        }
		        
		        intent.putExtras(bundle);
		        adapter.activity.startActivity(intent);
		        MainHomeActivity.analytics.trackEvent("搜尋結果", "巴士站廣告", RouteSelection.routeNo +" & " + RouteSelection.bound + " & " + stop.get("stationName") + " & " + promo.getString("title"), -1);
		        return;
			}
		}
		catch (Exception e)
		{
		}
		
	}

}
