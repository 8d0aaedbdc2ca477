/*
 * LocationListener that passes each of its four callbacks, with the same arguments, to the
 * ReminderService method of the same name. The service therefore holds all the handling logic, and
 * this object only relays.
 */
package com.seltevex.kmb.mobile;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class ReminderServiceLocationListener implements LocationListener {

    ReminderServiceLocationListener(ReminderService service) {
        this.service = service;
    }

    final ReminderService service;

    @Override
    public void onLocationChanged(Location location) {
        service.onLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        service.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        service.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        service.onStatusChanged(provider, status, extras);
    }

}
