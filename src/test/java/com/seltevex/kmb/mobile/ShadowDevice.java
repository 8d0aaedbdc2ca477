package com.seltevex.kmb.mobile;

import android.content.ContentResolver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

/** Host shadows: what a device has and Robolectric's lacks. */
public final class ShadowDevice
{
    private ShadowDevice() {}

    /** A device has an ANDROID_ID, which the app reads for its installation id. */
    @Implements(Settings.Secure.class)
    public static class Secure extends ShadowSettings.ShadowSecure
    {
        @Implementation
        protected static String getString(ContentResolver resolver, String name)
        {
            String value = ShadowSettings.ShadowSecure.getString(resolver, name);
            return value == null && Settings.Secure.ANDROID_ID.equals(name) ? "5f2b8c1e9a7d4036" : value;
        }

        @Resetter
        public static void reset()
        {
            ShadowSettings.ShadowSecure.reset();
        }
    }

    /** A device's provider reports where it is soon after a listener registers, not only when it moves. */
    @Implements(LocationManager.class)
    public static class Location extends ShadowLocationManager
    {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener)
        {
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
            android.location.Location here = getLastKnownLocation(provider);
            if (here != null) new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(here));
        }
    }
}
