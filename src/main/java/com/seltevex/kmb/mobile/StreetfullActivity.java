/*
 * Full-screen street view for one stop, chosen by the stop_code extra. onCreate finds the panorama
 * fragment and hands control to an asynchronous callback, while getStopLatLng turns the stop's
 * stored coordinates into a LatLng.
 */
package com.seltevex.kmb.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;

public class StreetfullActivity extends FragmentActivity {
	
	String stopCode;
	private GoogleMap streetView = null;

	private DatabaseHelper database;
	
	/**
	 * Looks up one kmb_rs_stopinfo row with quotes doubled; the stop must exist, because the
	 * do-while reads the first row without checking moveToFirst, and a null code becomes the text
	 * "null". Stored values are shifted and scaled before use, e.g. a stored lat of 46 gives (46 -
	 * 29) / 17 = 1.
	 */
	final LatLng getStopLatLng(String stop_code) {
		double lat = 0;
		double lng = 0;
		Cursor cursor;
		cursor = database.rawQuery("select * from kmb_rs_stopinfo WHERE stop_code = '"+ String.valueOf(stop_code).replace("'", "''") + "' limit 1 " );

		cursor.moveToFirst();
		do {
			lng = cursor.getDouble(cursor.getColumnIndex("lng"));
			lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		} while (cursor.moveToNext());
		cursor.close();
		
		return new LatLng((lat - 29) / 17, (lng - 23) / 13);
	}
	
	public void mapzoomPress(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_street_full);
		Bundle b = getIntent().getExtras();

		// getExtras must not be null; the code is kept in the package-visible field stopCode.
		stopCode = b.getString("stop_code");
		
		database = DatabaseHelper.getInstance();

		SupportStreetViewPanoramaFragment streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);

		// The panorama arrives asynchronously through StreetfullMapCallback, which is given this
		// activity.
		streetViewPanoramaFragment.getStreetViewPanoramaAsync(new StreetfullMapCallback(this));

		
	}
}
