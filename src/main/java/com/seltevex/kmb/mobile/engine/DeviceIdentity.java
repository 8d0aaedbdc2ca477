package com.seltevex.kmb.mobile.engine;

import android.content.Context;

import com.seltevex.cache.InstallationId;

/**
 * The id this installation sends as "deviceid": the same persistent id ConnectionManager sends.
 */
public class DeviceIdentity
{
    public static String getDeviceId(Context context)
    {
        return InstallationId.getInstallationId(context);
    }
}
