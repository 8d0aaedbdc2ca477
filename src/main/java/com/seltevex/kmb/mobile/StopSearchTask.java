/*
 * Runnable that searches areas and stops for the text in the activity's search box and fills the
 * search adapter, with area matches first and stop matches after, each ordered by shortest Chinese
 * name. It changes view visibility and adapter data, so it has to run on the UI thread. An
 * exception before setStops is logged and leaves the adapter as it was.
 */
package com.seltevex.kmb.mobile;

import android.database.Cursor;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class StopSearchTask implements Runnable {
	final AreaSelectActivity activity;

	StopSearchTask(AreaSelectActivity act) {
		activity = act;
	}

	@Override
	public void run() {

		try {

			activity.searchFrame.setVisibility(View.VISIBLE);

			// Quotes are doubled so the text stays inside the SQL string literals
			String searchToken = activity.searchEditText.getText().toString().trim().replace("'", "''");

			ArrayList combinedList = new ArrayList();
			// The token is matched as a substring in each of the three name columns, so the token
			// "mong" matches any area whose English name contains it.
			String searchSql = "SELECT kmb_areafile.* FROM kmb_areafile" + " WHERE (area_name_chi LIKE '%" + searchToken + "%'" + " OR area_name LIKE '%"
					+ searchToken + "%'" + " OR area_name_cn LIKE '%" + searchToken + "%')" + " ORDER BY length(area_name_chi) ASC, area_name_chi ASC";
			Log.v("KMB", "sql "+searchSql);
			Cursor areaCursor = activity.areaDatabase.rawQuery(searchSql);
			combinedList.addAll(activity.toAreaList(areaCursor));

			// DISTINCT together with GROUP BY stop_name yields one row per stop name even when
			// many routes share the stop.
			String stopSql = "SELECT DISTINCT area, subarea,stop_name,stop_name_chi,stop_name_cn" + " FROM `kmb_routestopfile`" + " WHERE (stop_name_chi LIKE '%"
					+ searchToken + "%'" + " OR stop_name LIKE '%" + searchToken + "%'" + " OR stop_name_cn LIKE '%" + searchToken + "%')" +
					"GROUP BY stop_name" + " ORDER BY length(stop_name_chi) ASC, stop_name_chi ASC";
			Log.v("KMB", "sql "+stopSql);
			Cursor stopCursor = activity.areaDatabase.rawQuery(stopSql);
			combinedList.addAll(activity.toStopList(stopCursor));

			activity.searchAdapter.setStops(combinedList);
			activity.searchAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("TAG", "msg : "+e.getMessage());
		}
	}
}
