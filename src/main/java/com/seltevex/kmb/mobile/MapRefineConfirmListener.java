/*
 * Confirm button handler for the map-refine screen. It takes the map's camera centre as the chosen
 * point, looks up its street name, and scans the local database for the nearest area. It then
 * returns the district, area, area id and the point in microdegrees to the caller with RESULT_OK,
 * and finishes. Area and district names are given in simplified Chinese, traditional Chinese or
 * English depending on the locale.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.GeocoderHelper;

class MapRefineConfirmListener implements View.OnClickListener {

	final MapRefineActivity activity;

	MapRefineConfirmListener(MapRefineActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		LatLng center = activity.googleMap.getCameraPosition().target;
		// Coordinates are truncated to integer microdegrees, e.g. 22.302711 becomes 22302711. This
		// form goes to the geocoder and into the result, and it is divided back by 1E6 for
		// distance checks.
		int lat = (int) (center.latitude * 1E6), lng = (int) (center.longitude * 1E6);
		String area = GeocoderHelper.getInstance().getStreetName(activity, lat,
				lng);

		Configuration conf = activity.getResources().getConfiguration();
		String lang = conf.locale.getLanguage();
		String country = conf.locale.getCountry();

		// Fallback district for when the query returns no rows; id and resolvedArea then stay
		// empty.
		String district = activity.getResources().getString(R.string.hong_kong);
		String id = "", resolvedArea = "";

		String query = "SELECT af.area, da.lat, da.lng, af.area_name, af.area_name_chi, af.area_name_cn,"
				+ " df.district_name, df.district_name_chi, df.district_name_cn"
				+ " FROM kmb_rs_distarea AS da, kmb_areafile AS af, kmb_districtfile AS df"
				+ " WHERE af.area = da.code AND df.district_code = af.belonging_district";

		Cursor c = DatabaseHelper.getInstance().rawQuery(query);

		// distanceBetween writes the distance in metres into results[0]; the three slots also
		// leave room for the bearings.
		float[] results = new float[3];
		c.moveToFirst();

		int minAreaIndex = -1;
		// -1 marks that no row has been measured yet, so the first row always becomes the current
		// minimum.
		float minAreaDistance = -1;
		while (!c.isAfterLast()) {
			Location.distanceBetween(lat / 1E6, lng / 1E6, c.getDouble(1),
					c.getDouble(2), results);

			// Strict less-than keeps the earliest row when two areas are equally close.
			if (minAreaDistance == -1 || results[0] < minAreaDistance) {
				minAreaDistance = results[0];
				minAreaIndex = c.getPosition();
			}

			c.moveToNext();
		}

		if (minAreaIndex != -1) {
			c.moveToPosition(minAreaIndex);

			id = c.getString(0);

			// zh-CN and zh-SG take the _cn columns (5 and 8), other Chinese locales take the _chi
			// columns (4 and 7), and every other locale takes the English columns (3 and 6).
			if (lang.equals("zh")
					&& (country.equals("CN") || country.equals("SG"))) {
				resolvedArea = c.getString(5);
				district = c.getString(8);
			} else if (lang.equals("zh")) {
				resolvedArea = c.getString(4);
				district = c.getString(7);
			} else {
				resolvedArea = c.getString(3);
				district = c.getString(6);
			}
		}
		c.close();

		Intent result = new Intent();

		// The geocoded street name wins; the nearest database area is used only when the geocoder
		// returned an empty string.
		area = (area.equals("")) ? resolvedArea : area;

		result.putExtra("district", district);
		result.putExtra("area", area);
		result.putExtra("id", id);
		result.putExtra("map_refine_latitude_e6_chosen", lat);
		result.putExtra("map_refine_longitude_e6_chosen", lng);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
