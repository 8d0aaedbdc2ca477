/*
 * Lazily created singleton that writes verbose log lines under the tag "reporter"; enabled is set
 * to true in the constructor and never changed.
 */
package com.seltevex.kmb.mobile.engine;

import android.util.Log;

public class ReportLogger
{
    private final boolean      enabled;
    private final String tag;
    private static ReportLogger instance = null;

    private ReportLogger()
    {
        tag = "reporter";
        enabled = true;
    }

    public static ReportLogger getInstance()
    {
        if (instance == null)
        {
            instance = new ReportLogger();
        }
        return instance;
    }

    public void log(String message)
    {
        if (enabled)
        {
            Log.v(tag, message);
        }
    }

    public void logLocation(String method, String cls, String message)
    {
        if (enabled)
        {
            // Example: logLocation("m", "C", "x") logs "C, x @m".
            log(cls + ", " + message + " @" + method);
        }
    }
}
