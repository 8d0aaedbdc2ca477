/*
 * On a message whose what is 0, unregisters the service's network listener and registers it again
 * for network-provider updates with zero minimum time and distance.
 */
package com.seltevex.kmb.mobile;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class LocationRestartHandler extends Handler {

    LocationRestartHandler(ReminderService service) {
        this.service = service;
    }

    final ReminderService service;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Log.v("ReminderService", "Reminder Provider Start : handleMessage");

            // Removing before requesting again restarts updates for the same listener object.
            service.locationManager.removeUpdates(service.networkListener);

            service.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, service.networkListener);
        }
    }
}
