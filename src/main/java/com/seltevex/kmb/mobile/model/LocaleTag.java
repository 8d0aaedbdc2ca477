package com.seltevex.kmb.mobile.model;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Locale and display helpers for building URLs and file names.
 */
public class LocaleTag
{
    /** URL-encodes a query value as UTF-8; null gives an empty value. */
    public static String encode(String value)
    {
        if (value == null) return "";
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The display density in dots per inch, for BitmapDrawable.setTargetDensity. */
    public static int getDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The language tag of the app's current locale: "tc" for Chinese in Taiwan or Hong Kong, "sc"
     * for Chinese in China, and "en" for every other locale.
     */
    public static String getTag(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String language = locale.getLanguage();
        if (language.equals("zh") && (country.equals("TW") || country.equals("HK"))) return "tc";
        if (language.equals("zh") && country.equals("CN")) return "sc";
        return "en";
    }
}
