package com.seltevex.kmb.mobile;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: Robolectric's SDK 35 framework asks the SDK sandbox whether an intent that an
 * ActivityGroup starts is a sandbox activity and fails on it; no intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSandboxAuthority
{
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
    {
        return false;
    }
}
