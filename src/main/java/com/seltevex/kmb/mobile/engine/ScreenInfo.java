package com.seltevex.kmb.mobile.engine;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display's size and density, read once by init(Activity) when the main screen starts. Before
 * init every value is 0.
 */
public class ScreenInfo
{
    private static ScreenInfo instance = null;

    private int width;
    private int height;
    private int densityDpi;

    private ScreenInfo()
    {
    }

    public static ScreenInfo getInstance()
    {
        if (instance == null)
        {
            instance = new ScreenInfo();
        }
        return instance;
    }

    public void init(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
    }

    /** Width in pixels. */
    public int getWidth()
    {
        return width;
    }

    /** Density in dots per inch (160 mdpi, 240 hdpi, 320 xhdpi...). */
    public int getDensity()
    {
        return densityDpi;
    }

    public int getDpi()
    {
        return densityDpi;
    }

    /** The screen's density class as text, e.g. "240". */
    public String getScreenKey()
    {
        return String.valueOf(densityDpi);
    }
}
