/*
 * Dialog button handler that saves a get-off reminder for one bus stop and opens the reminder
 * screen. It writes the bus number, bound and sequence to the "KMB" preferences and clears the
 * extra, prefix and rsamid entries. Next it starts a NetworkTask for the stop's alighting URL.
 * Last, it launches ReminderActivity and switches the home screen to tab 1.
 */
package com.seltevex.kmb.mobile;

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

import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.UpdateTask;

import java.net.URLEncoder;

class ReminderSaveClickListener implements DialogInterface.OnClickListener{

	final MainHomeActivity activity;
	final String busNo;
	final String busBound;
	final String busSeq;
	final String stopNo;
	
	ReminderSaveClickListener(MainHomeActivity activity,String busNo,String busBound,String busSeq,String stopNo) {
		this.activity = activity;
		this.busNo = busNo;
		this.busBound = busBound;
		this.busSeq = busSeq;
		this.stopNo = stopNo;
	}

	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(activity, ReminderActivity.class);

		// Add extras value
		Bundle bundle = new Bundle();
		// fromList is the only extra sent with the intent; the bus details travel through the
		// shared preferences.
		bundle.putBoolean("fromList", true);
		intent.putExtras(bundle);
		SharedPreferences preference = activity.getSharedPreferences("KMB",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("REMINDER_BUSNO", busNo);
		edit.putString("REMINDER_BUSBOUND", busBound);
		edit.putString("REMINDER_BUSSEQ", busSeq);													
		edit.putString("REMINDER_EXTRA", "");
		edit.putString("REMINDER_PREFIX", "");
		edit.putString("REMINDER_RSAMID", "");
		// commit writes synchronously, so the preferences are already saved when ReminderActivity
		// is started below.
		edit.commit();

		UpdateTask networkPack = new UpdateTask();
		String country = activity.getResources().getConfiguration().locale
				.getCountry();
		String language = activity.getResources().getConfiguration().locale
				.getLanguage();

		Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Stays "0" if the package lookup fails.
		String version = "0";

		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		String langValue = "en";
		// zh-TW and zh-HK both map to "zh-tw" and zh-CN maps to "zh-cn"; any other locale,
		// including zh-SG, falls back to "en".
		if (country.equals("TW") && language.equals("zh")) {
			langValue = "zh-tw";
		} else if (country.equals("HK") && language.equals("zh")) {
			langValue = "zh-tw";
		} else if (country.equals("CN") && language.equals("zh")) {
			langValue = "zh-cn";
		}

		// String.format receives, in this order: the language, the app version, the URL-encoded
		// "Android_" plus device model, the device id, the stop number, the bus number and the
		// bound.
		networkPack.url = String.format(
				ApiConfig.alightBusStopAdUrl, langValue, version,
				URLEncoder.encode("Android_" + Build.MODEL),
				DeviceIdentity.getDeviceId(MainHomeActivity.instance), stopNo,
				busNo, busBound);
		networkPack.extra = stopNo;
		Log.v("KMB", "networkPack.url " + networkPack.url);
		new NetworkTask(activity, networkPack).execute();

		activity.startActivity(intent);
		// Switches back to the first tab through the static home instance rather than the stored
		// activity field.
		MainHomeActivity.instance.onClick(MainHomeActivity.instance.tabButton1);
	}

}
