package com.seltevex.kmb.mobile.engine;

import java.util.regex.Pattern;

/**
 * Splits a string at every occurrence of a literal separator (not a regular expression, so "||"
 * and "." split as written). Trailing empty parts are dropped, as with String.split.
 */
public class ParamSplitter
{
    public static String[] split(String text, String separator)
    {
        return text.split(Pattern.quote(separator));
    }
}
