/*
 * Turns a coordinate given in microdegrees into a readable address string using Android's
 * Geocoder. A single shared instance is handed out by getInstance.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class GeocoderHelper {

	private static GeocoderHelper instance = null;

	private GeocoderHelper() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static GeocoderHelper getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new GeocoderHelper();
			return instance;
		}
	}

	/**
	 * Uses the device's default locale for the address text.
	 */
	public String getStreetName(Context ctx, int latitudeE6, int longitudeE6) {
		return getStreetName(ctx, latitudeE6, longitudeE6, Locale.getDefault());
	}

	public String getStreetName(Context ctx, int latitudeE6, int longitudeE6,
			Locale locale) {
		String streetName = null;
		Geocoder geocoder = new Geocoder(ctx, locale);
		List<Address> addresses = null;
		// Microdegrees divided by 1e6 give degrees, for example 22300000 becomes 22.3; each value
		// is cast to float before dividing.
		double latitude = ((float) latitudeE6) / 1e6;
		double longitude = ((float) longitudeE6) / 1e6;

		try {
			// Asks for one result only; any failure, such as no network or no geocoder backend, is
			// logged and leaves addresses null.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (Exception ex) {
			Log.e("TAG",
					"Get street name error: msg: " + ex.getMessage());
		}

		if (addresses != null && addresses.size() != 0) {
			Address address = addresses.get(0);

			// Joins the first two address lines with a space when a second line exists; a null
			// result, or no address found, becomes an empty string, so callers never get null.
			streetName = address.getAddressLine(0);
			if (address.getAddressLine(1) != null) {
				streetName += " " + address.getAddressLine(1);
			}
			if (streetName == null) {
				streetName = "";
			}
		} else {
			streetName = "";
		}

		return streetName;
	}

}
