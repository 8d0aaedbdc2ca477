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

	public void onClick(View paramView2) {
		
		// Any exception, including one from analytics or a missing title, is swallowed, and the
		// click then does nothing more.
		try
		{
			boolean isRedirected = false;
			for (int i = 0; i<adapter.activity.responseItems.size(); i++)
				{

				JSONObject localJSONObject = (JSONObject)adapter.activity.responseItems.get(i);
				// Only the first stop info whose stop_code matches is used, since every path below
				// returns. A non-empty hotmob_code makes the click do nothing here.
				if (!localJSONObject.get("stop_code").equals(stop.get("stop_code"))) continue;
				if ((localJSONObject.get("hotmob_code") != JSONObject.NULL) && (localJSONObject.getString("hotmob_code").length() > 0))
				{
		        	return;
				}
		        try
		        {
		        	if (localJSONObject.get("rsa_droidextappurl") != JSONObject.NULL)
		        	{
		        		PackageManager localPackageManager = adapter.activity.getPackageManager();
		        		// rsa_droidextappurl is tried as a package name first, and as a URI to
		        		// view if no launch intent exists.
		        		Intent localIntent = localPackageManager.getLaunchIntentForPackage(localJSONObject.getString("rsa_droidextappurl"));
		        		if (localIntent != null)
		        		{
		        			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			adapter.activity.startActivity(localIntent);
		        			isRedirected = true;
		        		}
		        		else
		        		{
		        			Intent localIntent2 = new Intent("android.intent.action.VIEW", Uri.parse(localJSONObject.getString("rsa_droidextappurl")));
		        			adapter.activity.startActivity(localIntent2);
		        			isRedirected = true;
		        		}
		        	}
		        }
		        catch (Exception localException1)
		        {
		        	Log.v("TAG", "-- Bus Stop Ad App not found--");
		        }
		        
		        try
		        {
		          // The web URL is used only when nothing was opened above. Failures in either
		          // step are logged and ignored.
		          if ((!isRedirected) && (localJSONObject.get("rsa_droidexthttpurl") != JSONObject.NULL))
		          {
		        	  adapter.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(localJSONObject.getString("rsa_droidexthttpurl"))));
		        	  isRedirected = true;
		          }
		        }
		        catch (Exception localException2)
		        {
		        	Log.v("TAG", "-- Bus Stop Ad Web not found--");
		        }

		        if (isRedirected)
		        {
		        	// Both exits log the same event, made of route, bound, stop name and promo
		        	// title joined by " & ".
		        	MainHomeActivity.analytics.trackEvent("搜尋結果", "巴士站廣告", RouteSelection.routeNo +" & " + RouteSelection.bound + " & " + stop.get("stationName") + " & " + localJSONObject.getString("title"), -1);
		        	return;
		        }

		        // no external app or web page was opened: show the promotion screen
		        Intent localIntent3 = new Intent();
		        localIntent3.setClass(adapter.activity, RoutePromoActivity.class);
		        Bundle localBundle = new Bundle();
		        
		        try
		        {
		        	// A missing or non-string field falls back to an empty string, so the promo
		        	// screen always receives all four keys.
		        	localBundle.putString("title", (String)localJSONObject.get("title"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	localBundle.putString("title", "");
		        }
		        try
		        {
		        	localBundle.putString("content", (String)localJSONObject.get("content"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	localBundle.putString("content", "");
		        }
		        try
		        {
		        	localBundle.putString("image", (String)localJSONObject.get("image"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	localBundle.putString("image", "");
		        }
		        try
		        {
		        	localBundle.putString("video", (String)localJSONObject.get("video"));
		        }
		        catch (Exception e) {
		        	Log.e("TAG", "msg: " + e.getMessage());
		        	localBundle.putString("video", "");
		        }
		        
		        localIntent3.putExtras(localBundle);
		        adapter.activity.startActivity(localIntent3);
		        MainHomeActivity.analytics.trackEvent("搜尋結果", "巴士站廣告", RouteSelection.routeNo +" & " + RouteSelection.bound + " & " + stop.get("stationName") + " & " + localJSONObject.getString("title"), -1);
		        return;
			}
		}
		catch (Exception localException3)
		{
		}
		
	}

}
