/*
 * Lazily created singleton for device checks. compareVersions orders dotted version strings
 * numerically. isTablet classifies the screen once and caches the answer in tabletResult.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil
{
    private static DeviceUtil instance      = null;
    private Boolean           tabletResult  = null;

    private DeviceUtil()
    {

    }

    public static DeviceUtil getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceUtil();
        }

        return instance;
    }

    private String getDeviceModel()
    {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * Returns -1, 0 or 1. Null or empty input counts as "1", and each dot-separated part is
     * compared as an integer, so a part that isn't a number throws NumberFormatException. Example:
     * "1.2" against "1.10" stops at index 1 and compares 2 with 10, giving -1. Trailing zero parts
     * don't count, so "1.0.0" against "1" gives 0, while "1.0.1" against "1" gives 1.
     */
    public int compareVersions(String ver1, String ver2)
    {
        if (ver1 == null || ver1.equals("")) ver1 = "1";
        if (ver2 == null || ver2.equals("")) ver2 = "1";

        if (ver1.equals(ver2)) return 0;

        String[] parts1 = ver1.split("\\.");
        String[] parts2 = ver2.split("\\.");

        int num = 0;
        for (num = 0; num < parts1.length && num < parts2.length; num++)
        {
            // Leaves num at the first index where the parts differ, or at the length of the
            // shorter array.
            if (Integer.valueOf(parts1[num]).equals(Integer.valueOf(parts2[num])) == false) break;
        }

        int result = 0;

        if (num < parts1.length && num < parts2.length)
        {
            result = Integer.valueOf(parts1[num]).compareTo(Integer.valueOf(parts2[num]));
        }
        else if (num < parts1.length)
        {
            boolean allZero = true;
            // Scans the longer version's remaining parts and stops at the first non-zero one.
            while (allZero & num < parts1.length)
            {
                allZero &= (Integer.parseInt(parts1[num]) == 0);
                num++;
            }
            if (allZero == false)
            {
                result = 1;
            }
        }
        else if (num < parts2.length)
        {
            boolean allZero = true;
            while (allZero & num < parts2.length)
            {
                allZero &= (Integer.parseInt(parts2[num]) == 0);
                num++;
            }
            if (allZero == false)
            {
                result = -1;
            }
        }

        return result;
    }

    public boolean isTablet(Context context)
    {
        // A cached answer skips the configuration lookup and the log line.
        if (tabletResult != null) return tabletResult;

        boolean result = false;
        // Only the size bits of screenLayout are kept, so the result can be compared with the
        // SCREENLAYOUT_SIZE constants.
        int screenCode = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        ReportLogger.getInstance().logLocation("Thinker isTablet()", "", "size code: " + String.valueOf(screenCode));

        if (screenCode == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenCode == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            // This single manufacturer-model string counts as not a tablet; the early return skips
            // caching, so the check repeats on each call.
            if (getDeviceModel().equals("samsung-GT-N7000")) { return false; }

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // A large or xlarge screen counts as a tablet only at medium, high or extra-high
            // density; any other density gives false.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }

        tabletResult = result;
        return result;
    }
}
