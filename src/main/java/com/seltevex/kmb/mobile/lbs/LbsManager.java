/*
 * Keeps one process-wide record of the device's latest network-provider position and can pass each
 * update to a single callback. init must run first to get the LocationManager and seed the
 * coordinates from the last known fix. enable and disable then start and stop updates at a
 * 60-second interval. onLocationChanged stores the new position and timestamp before calling the
 * listener, and distanceFrom measures from the stored position.
 */
package com.seltevex.kmb.mobile.lbs;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.seltevex.kmb.mobile.engine.ReportLogger;

public class LbsManager implements LocationListener {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static LbsManager instance = null;
	
	/**
	 * Only one callback is held; setListener replaces any earlier one.
	 */
	private LocationCallback listener = null;
	private Double latitude = null;
	private Double longitude = null;
	/**
	 * Written only from onLocationChanged with System.currentTimeMillis(), so it holds
	 * milliseconds.
	 */
	private Long lastUpdate = null;
	
	private LocationManager locationManager = null;
	
	private LbsManager() {}
	
	public static LbsManager getInstance() {
		if(instance == null) {
			instance = new LbsManager();
		}
		return instance;
	}
	
	/**
	 * Returns metres from the stored position to the given point, or -1 while no position is
	 * known. Before init finds a fix and before any update, both coordinates are null, so the
	 * result stays -1.
	 */
	public float distanceFrom(double lat1, double lng1) {
		float distance = -1;
		// distanceBetween writes the distance to index 0 and the bearings to indexes 1 and 2.
		float[] results = new float[3];

		if(getLatitude() != null && getLongitude() != null) {
			Location.distanceBetween(getLatitude(), getLongitude(), lat1, lng1, results);
			distance = results[0];
		}
		return distance;
	}
	
	public LocationManager getLocationManager() {
		return this.locationManager;
	}
	
	
	public void init(ContextWrapper context) {
		// enable and disable use this manager, so init must be called before them.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The last known fix, if any, is the position until the first update arrives.
		Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			setLatitude(last.getLatitude());
			setLongitude(last.getLongitude());
		}
	}
	
	public void setListener(LocationCallback callback) {
		this.listener = callback;
	}
	
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public void setLastUpdate(Long unixTime) {
		this.lastUpdate = unixTime;
	}
	
	public Double getLatitude() {
		return this.latitude;
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	public Double getLongitude() {
		return this.longitude;
	}
	
	public void enable() {
		ReportLogger.getInstance().logLocation("LBSManager.enable()", "LBSManager: LBSManager enabled", "");
		// A minimum time of 60000 ms and a minimum distance of 0 ask for updates about once a
		// minute whether or not the device moves. The singleton is registered, so disable removes
		// that same listener.
		getInstance().getLocationManager()
				.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, getInstance());
	}
	
	public void disable() {
		ReportLogger.getInstance().logLocation("LBSManager.disable()", "LBSManager: LBSManager disabled", "");
		getInstance().getLocationManager()
				.removeUpdates(getInstance());
	}

	@Override
	public void onLocationChanged(Location loc) {
		
		ReportLogger.getInstance().logLocation("LBSManager.onLocationChanged()", "LBSManager: location changed", "latitude: "+String.valueOf(loc.getLatitude())+" longitude: "+String.valueOf(loc.getLongitude()));
		
		// Writes go to the singleton, which is this object when it was registered through enable.
		getInstance().setLatitude(loc.getLatitude());
		getInstance().setLongitude(loc.getLongitude());
		getInstance().setLastUpdate(System.currentTimeMillis());
		
		// The callback runs after the fields are updated, so getLatitude called inside it returns
		// the new value.
		if(this.listener != null) {
			this.listener.onLocation(loc);
		}
	}

	/**
	 * Provider state changes are ignored, and the stored position keeps its last value.
	 */
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
}
