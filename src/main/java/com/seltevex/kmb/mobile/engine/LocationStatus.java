package com.seltevex.kmb.mobile.engine;

/** Whether a location fix has been found since the app started. */
public class LocationStatus {

	public static boolean located = false;

	public static void markLocated() {
		located = true;
	}
}
