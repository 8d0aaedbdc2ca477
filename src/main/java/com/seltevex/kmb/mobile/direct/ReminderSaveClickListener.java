/*
 * Runs when the save button of the stop dialog is pressed. It records the chosen route, bound and
 * stop sequence in the "KMB" shared preferences and clears the three server-filled keys. It
 * reorders the BusHistory.txt JSON history so the stop sits in its place, starts the
 * alighting-stop request and opens ReminderActivity. The preference edits are committed after the
 * request starts. ReminderRequestCallback fills the alert, prefix and rsamid keys later with its
 * own commit.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.ReminderActivity;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.UpdateTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The alert listener is kept only to reach its adapter's item list and activity.
 */
class ReminderSaveClickListener implements DialogInterface.OnClickListener {
final AlightingAlertListener owner;

ReminderSaveClickListener(AlightingAlertListener alertListener) {
    this.owner = alertListener;
}
@Override
public void onClick(DialogInterface dialog, int which) {

	dialog.cancel();

	// The selected row view carries its index into adapter.items as an Integer tag; any other tag
	// type throws ClassCastException.
	int index = ((Integer)owner.adapter.activity.clickedView.getTag()).intValue();
	
	// The row map supplies seq, stop_code, the three GoToName values and the three station names.
	// Each cast to String throws ClassCastException on a value of another type.
	HashMap map = (HashMap) owner.adapter.items.get(index);
	
	Intent intent = new Intent();
	Bundle bundle = new Bundle();
	bundle.putBoolean("fromList", true);
	intent.putExtras(bundle);
	intent.setClass(owner.adapter.activity,ReminderActivity.class);
	
	
	
	//Need save select stop & bus to setting for alert
	SharedPreferences setp = owner.adapter.activity.getSharedPreferences("KMB", Context.MODE_PRIVATE);
	SharedPreferences.Editor setpEditor = setp.edit();
	setpEditor.putString("REMINDER_BUSNO", owner.adapter.activity.routeNo);
	setpEditor.putString("REMINDER_BUSBOUND", owner.adapter.activity.bound);
	// The "" concatenation turns Integer 7 into "7" and a missing seq into "null".
	setpEditor.putString("REMINDER_BUSSEQ", map.get("seq")+"");
	
	// Blanked so an earlier reminder's values are not left behind; the reply handler writes them.
	setpEditor.putString("REMINDER_EXTRA", "");
	setpEditor.putString("REMINDER_PREFIX", "");
	setpEditor.putString("REMINDER_RSAMID", "");
	
  //------save to history
	
			JSONArray historyArray = null;
			
			try {
				// open file
				BufferedInputStream bis = new BufferedInputStream(owner.adapter.activity
		        		.openFileInput(
				        "BusHistory.txt"));

				// read file
				int ByteSize = bis.available();

				// The buffer is sized by available() and decoded with the default charset,
				// matching the getBytes call used when saving.
				byte[] buffer = new byte[ByteSize];

				bis.read(buffer);

				// close file
				bis.close();


				// convert byte to string,
				// if success convert to JSONArray
				historyArray = new JSONArray(new String(buffer));
			} catch (Exception e1) {
				// A missing or malformed file lands here and leaves historyArray null, so the
				// history restarts empty.
				e1.printStackTrace();
			}

			// if empty then create new
			if (historyArray == null) {
				historyArray = new JSONArray();
			}

			// on failure the history is written back unchanged
			JSONArray fileArray = historyArray;

			try {

				// create history record
				JSONObject historyRecord = new JSONObject();

				

				historyRecord.put("BusBound", owner.adapter.activity.bound);
				historyRecord.put("BusNo", owner.adapter.activity.routeNo);
				historyRecord.put("GoToName", (String) map.get("GoToName"));
				historyRecord.put("GoToNameCHI", (String) map.get("GoToNameCHI"));
				historyRecord.put("GoToNameCN", (String) map.get("GoToNameCN"));
				historyRecord.put("ShopCode", (String) map.get("stop_code"));
				historyRecord.put("StopName", (String) map.get("stationName_en"));
				historyRecord.put("StopNameCHI", (String) map.get("stationName"));
				historyRecord.put("StopNameCN", (String) map.get("stationName_cn"));

				// The record starts off and not pinned; "top" is then taken from any saved copy of
				// the same stop.
				historyRecord.put("on", false);
				historyRecord.put("top", false);
				historyRecord.put("seq", map.get("seq") + "");
				
				historyRecord.put("remindMe", "");
				
				Log.v("KMB", "historyRecord "+historyRecord.toString());

				ArrayList<Integer> delTemp = new ArrayList<Integer>();

				// compare with current saved data
				for (int i = 0; i < historyArray.length(); i++) {
					JSONObject t = historyArray.getJSONObject(i);
					// Route number, bound and stop code must all be equal. An entry lacking one of
					// them makes getString throw, which aborts the reordering and keeps the old
					// list.
					if ((t.getString("BusNo").equals(owner.adapter.activity.routeNo))
							&& (t.getString("BusBound").equals(
									owner.adapter.activity.bound))
							&& (t.getString("ShopCode").equals((String) map
									.get("stop_code")))) {
						// the same stop in the same route
						Log.v("KMB", "historyList " + historyArray.toString());
						Log.v("KMB",
								"delHistoryRecord " + t.toString());
						delTemp.add(i);
					}
				}

				JSONArray exceptArray = new JSONArray();

				// put except same record
				for (int i = 0; i < historyArray.length(); i++) {
					if (delTemp.contains(i)) {
						// With more than one match, the top flag of the last match is kept.
						historyRecord.put("top", historyArray.getJSONObject(i)
								.getBoolean("top"));
					} else {
						exceptArray.put(historyArray.get(i));
					}
				}
				// Only the first match, at pos, is left out of the copies below; pos stays -1 when
				// there is no match.
				int pos = -1;
				if (delTemp.size() > 0) {
					pos = delTemp.get(0);
				}

				boolean top = historyRecord.getBoolean("top");

				// A pinned record is appended after everything else. For example, [R0, A, T1] with
				// R0 at pos 0 is saved as [A, T1, R].
				if (top) {
					// put into top
					JSONArray tempArray = new JSONArray();

					for (int i = 0; i < historyArray.length(); i++) {
						JSONObject t = historyArray.getJSONObject(i);
						if (i != pos) {
							tempArray.put(t);
						}
					}

					tempArray.put(historyRecord);

					fileArray = tempArray;

				} else {
					if (!top) {
						// put into last data but before first top item
						JSONArray tempArray = new JSONArray();

						for (int i = 0; i < historyArray.length(); i++) {
							JSONObject t = historyArray.getJSONObject(i);
							if (i != pos) {
								tempArray.put(t);
							}
						}

						JSONArray buildArray = new JSONArray();
						boolean insert = false;

						// The reverse walk drops the record in just before the last unpinned
						// entry, and the reversal at the end puts it right after that entry. [A,
						// B, T1] builds [T1, R, B, A] and is saved as [A, B, R, T1].
						for (int i = tempArray.length() - 1; i >= 0; i--) {

							JSONObject temp = tempArray.getJSONObject(i);

							if (!temp.getBoolean("top")) {
								if (!insert) {
									buildArray.put(historyRecord);
									insert = true;
								}
								buildArray.put(temp);
							} else {
								buildArray.put(temp);
							}
						}

						// When every entry is pinned or the list is empty, the record ends up
						// first after reversal: [T1] is saved as [R, T1].
						if (!insert) {
							buildArray.put(historyRecord);
						}

						fileArray = new JSONArray();
						for (int i = buildArray.length() - 1; i >= 0; i--) {
							fileArray.put(buildArray.getJSONObject(i));
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// save to file
			try {
				// Writing in MODE_PRIVATE overwrites the file with the rebuilt array.
				FileOutputStream fos = owner.adapter.activity
						.openFileOutput("BusHistory.txt",
								Context.MODE_PRIVATE);
				fos.write(fileArray.toString().getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	
	
	//------------ done save to history
	UpdateTask networkPack = new UpdateTask();

	String country = owner.adapter.activity.getResources().getConfiguration().locale
			.getCountry();
	String language = owner.adapter.activity.getResources().getConfiguration().locale
			.getLanguage();
	Settings.Secure.getString(owner.adapter.activity.getContentResolver(),
			Settings.Secure.ANDROID_ID);
	
	String lan = "en";
	// A failed package lookup keeps version at "0".
	String version = "0";
	try {
		PackageManager manager = owner.adapter.activity.getPackageManager();
		PackageInfo info = manager.getPackageInfo(
				owner.adapter.activity.getPackageName(), 0);
		version = info.versionName;
	} catch (PackageManager.NameNotFoundException e) {

	}

	// zh-TW and zh-HK map to "zh-tw", zh-CN maps to "zh-cn", and every other locale maps to "en".
	if( country.equals("TW") && language.equals("zh") ){
		// chinese
		lan = "zh-tw";
	} else if( country.equals("HK") && language.equals("zh") ){
		// chinese
		lan = "zh-tw";
	} else if( country.equals("CN") && language.equals("zh") ){
		// chinese
		lan = "zh-cn";
	} else {
		// english
		lan = "en";
	}
	
	String shopcode = (String)map.get("stop_code");
	String busno = owner.adapter.activity.routeNo;
	String busbound = owner.adapter.activity.bound;
	
	// The arguments are passed as language, version, model, device id, stop code, route and bound.
	// The default-charset URLEncoder.encode turns "Android_Pixel 7" into "Android_Pixel+7".
	networkPack.url = String.format(ApiConfig.alightBusStopAdUrl, lan, version,
			URLEncoder.encode("Android_" + Build.MODEL), DeviceIdentity
					.getDeviceId(MainHomeActivity.instance),
					shopcode,busno,busbound);

	// ReminderRequestCallback gets the stop code back through task.extra.
	networkPack.extra = shopcode;

	Log.v("KMB", "networkPack.url "+networkPack.url);
	
	NetworkTask connector = new NetworkTask(new ReminderRequestCallback(this),networkPack);
	connector.execute();
	
	
	// commit stores the route, bound, seq and blanked keys together before ReminderActivity
	// starts.
	setpEditor.commit();
	owner.adapter.activity.startActivity(intent);
}
}
