/*
 * Requests the full list of passenger notices from a remote service and opens a chosen one in
 * PassengerNoticeActivity. onCreate wires the views and builds a GET query from the device model,
 * OS release, language code, device identity and app version. It hands the query to the shared
 * ConnectionManager with a PassengerNoticeListResponseCallback bound to this activity.
 * openNoticeAt reads the image URL straight from noticeImageUrls by position, with no header
 * offset, and forwards urlPrefix with it.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;

import com.seltevex.cache.ConnectionManager;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;

public class PassengerNoticeListmainActivity extends KmbActivity {
	Button backButton = null;
	JSONArray firstResponse = new JSONArray();
	JSONArray secondResponse = new JSONArray();
	String urlPrefix = "";
	Intent intent = null;
	ListView listView = null;
	int totalCount = 0;
	int sectionCount = 0;
	/**
	 * Parallel arrays indexed by list position; openNoticeAt reads noticeImageUrls at the tapped
	 * position.
	 */
	String[] noticeTitles;
	String[] noticeImageUrls;
	TextView titleLabel;
	TextView noNewsLabel;
	
	public String getAppVersionName() {
		// "0" is returned when the package manager cannot find this app's own package.
		String versionName = "0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionName;
	}
	
	public String getDeviceIdentity() {
		return DeviceIdentity.getDeviceId(this);
	}
	
	public String getLanguageCode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing "language" preference reads as "3", which matches none of the branches and
		// also yields "zh".
		String pref = prefs.getString("language","3");
		
		// every language setting requests the Chinese notices
		String language = "zh";
		if (pref.equals("0") || pref.equals("1"))
			language = "zh";
		else if (pref.equals("2"))
			language = "zh";
		
		return language;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_passenger_notice_list);
		
		listView = (ListView)findViewById(R.id.listViewPassengerNotice);
		backButton = (Button)findViewById(R.id.btnBack_PN);
		noNewsLabel = (TextView)findViewById(R.id.nonews);
		titleLabel = (TextView)findViewById(R.id.titleLabel);
		titleLabel.setText(R.string.news);
		backButton.setOnClickListener(new PassengerNoticeListmainCloseListener(this));
		
		// Only the model string is URL-encoded; the other query values are appended as returned.
		String allrouteurl= "http://transit-service.example/v2/api.php?action=getkmb_routebound_passenger_info_all&" +
 	   		"model="+URLEncoder.encode(Build.MODEL)+
 	   		"&platform=android_" + Build.VERSION.RELEASE+
 	   		"&lang="+getLanguageCode()+
 	   		"&deviceid="+getDeviceIdentity() +
 	   		"&version="+getAppVersionName();
		
		ConnectionManager cm = ConnectionManager.getInstance();
		cm.executeRequest(allrouteurl, new PassengerNoticeListResponseCallback(this), 60000L, 1000, null, true);		
		
	}
	public void openNoticeAt(int position) {
		Intent passengerNoticeIntent = new Intent(this, PassengerNoticeActivity.class);
		try 
		{
			// Any exception here, such as a position outside the array, is caught and the activity
			// is still started with an empty URL.
			passengerNoticeIntent.putExtra("passenger_notice_url", noticeImageUrls[position]);	
		} 
		catch(Exception e) 
		{
			Log.e("TAG", "msg: " + e.getMessage());
			passengerNoticeIntent.putExtra("passenger_notice_url", "");
		}
		passengerNoticeIntent.putExtra("passenger_notice_urlprefix", urlPrefix);
		startActivity(passengerNoticeIntent);
		
	}
	
	public View inflateListItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.passengernotice_for_route_listitem, null);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
