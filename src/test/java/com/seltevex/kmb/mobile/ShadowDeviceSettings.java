package com.seltevex.kmb.mobile;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSettings;

/** Host shadow: a device has an ANDROID_ID, which the app reads for its installation id; Robolectric's has none. */
@Implements(Settings.Secure.class)
public class ShadowDeviceSettings extends ShadowSettings.ShadowSecure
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
