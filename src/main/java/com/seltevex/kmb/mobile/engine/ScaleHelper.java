/*
 * Shared helper for scaling values. Two methods map longitude and latitude into scaled
 * coordinates, and one converts pixels to density-independent pixels.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScaleHelper {
	
	private static ScaleHelper instance = null;
	
	private ScaleHelper() {
	}

	public static ScaleHelper getInstance() {
		if (instance == null) instance = new ScaleHelper();
		return instance;
	}
	
	/**
	 * Linear map: longitude 23 gives 0 and longitude 36 gives 1.0, since each unit of output spans
	 * 13 degrees.
	 */
	public double toXScale(double longitude) {
		return ((longitude-23)/13.0);
	}
	
	/**
	 * Linear map: latitude 29 gives 0 and latitude 46 gives 1.0, since each unit of output spans
	 * 17 degrees.
	 */
	public double toYScale(double latitude) {
		return ((latitude-29)/17.0);
	}
	
	/**
	 * Divides by densityDpi over 160, for example 30 px at 240 dpi gives 30 / 1.5 = 20, truncated
	 * to an int.
	 */
	public int pxToDp(Context ctx, float px) {
		return (int) ((px / (ctx.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)));
	}
	
}
