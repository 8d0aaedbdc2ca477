/*
 * Reports device facts used to adapt the UI: a manufacturer-model string and whether the screen
 * counts as a tablet.
 */
package com.seltevex.kmb.mobile.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {

	/**
	 * Joins the two build fields with a hyphen, for example "samsung-GT-N7000".
	 */
	public static String getDeviceModel() {
		return Build.MANUFACTURER + "-" +Build.MODEL;
	}
	
/*@ Boolean : isTablet     
 * Check if the device has a large or xlarge screen with mdpi, hdpi or xhdpi density.
 * The samsung-GT-N7000 always returns false.
 */
	public static boolean isTablet(Context context) {
		// Masking keeps only the screen size bits of screenLayout, so the value compares directly
		// with the SIZE constants.
		int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean largeScreen = ((screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) || (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE));
		boolean isGtN7000 = getDeviceModel().equals("samsung-GT-N7000");
		if(largeScreen && !isGtN7000) {
			DisplayMetrics metrics = new DisplayMetrics();
			// The cast requires the context to be an Activity whenever the screen is large or
			// xlarge; other contexts fail here.
			Activity activity = (Activity) context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Only medium, high and extra-high densities count; any other densityDpi, such as 120,
			// falls through to false.
			switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_HIGH:  //240
				return true;
			case DisplayMetrics.DENSITY_MEDIUM: //160
				return true;
			case DisplayMetrics.DENSITY_XHIGH: //320
				return true;
			}
		}
		return false;
	}
}
