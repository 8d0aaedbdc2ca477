/*
 * Remembers, in private preferences, the last version string for which an update was noted.
 * checkForUpdate compares a new version with that stored value and saves it when newer.
 */
package com.seltevex.kmb.mobile.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UpdateNotifier {

	private static UpdateNotifier instance = null;
	
	private UpdateNotifier() {}

	public static UpdateNotifier getInstance() {
		if (instance == null) instance = new UpdateNotifier();
		return instance;
	}
	
	/**
	 * Returns "-1" when no version has ever been saved, so the first comparison is made against
	 * "-1".
	 */
	private String getLastNotifiedVersion(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("db_update_notifyer_prefs_name", Activity.MODE_PRIVATE);      
		return prefs.getString("prefs_db_update_last_notified_app_version", "-1");
	}
	
	private void saveLastNotifiedVersion(Context ctx, String version) {
		SharedPreferences prefs = ctx.getSharedPreferences("db_update_notifyer_prefs_name", Activity.MODE_PRIVATE);    
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("prefs_db_update_last_notified_app_version", version);
		editor.commit();
	}
		
	/**
	 * Saves newVersion only when DeviceUtil's compareVersions of newVersion against the stored
	 * value returns a positive number; an equal or lower result leaves the stored value unchanged.
	 */
	public void checkForUpdate(String newVersion, final Activity activity, DatabaseHelper database, DbUpdateCallback listener) {
		String lastNotifiedVersion = getLastNotifiedVersion(activity);
		
		if (DeviceUtil.getInstance().compareVersions(newVersion,lastNotifiedVersion)>0) {
			saveLastNotifiedVersion(activity,newVersion);
		}
	}
}
