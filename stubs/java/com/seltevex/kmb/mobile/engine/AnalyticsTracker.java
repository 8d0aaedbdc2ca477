package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the usage-analytics service, which can't be had here: it sends and records nothing
 * remote. Each call is only written to the log (tag "AnalyticsTracker").
 */
public class AnalyticsTracker
{
    private static final String TAG = "AnalyticsTracker";

    private static AnalyticsTracker instance = null;

    private AnalyticsTracker()
    {
    }

    public static AnalyticsTracker getInstance()
    {
        if (instance == null)
        {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void init(String accountId, int dispatchPeriod, Context context)
    {
        Log.v(TAG, "start session " + accountId);
    }

    public void setCustomVar(int index, String name, String value, int scope)
    {
        Log.v(TAG, "custom var " + index + " " + name + "=" + value);
    }

    public void trackPageView(String page)
    {
        Log.v(TAG, "page " + page);
    }

    public void trackEvent(String category, String action, String label, int value)
    {
        Log.v(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }

    public void stopSession()
    {
        Log.v(TAG, "stop session");
    }
}
