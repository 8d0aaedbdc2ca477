/*
 * Receives each fix after LbsManager has stored its coordinates and time.
 */
package com.seltevex.kmb.mobile.lbs;

import android.location.Location;

public interface LocationCallback {
	public void onLocation(Location loc);
}
