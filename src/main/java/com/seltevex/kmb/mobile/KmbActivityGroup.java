package com.seltevex.kmb.mobile;

import android.app.ActivityGroup;

/** Base of the screens that host other screens in tabs through their LocalActivityManager. */
public class KmbActivityGroup extends ActivityGroup
{
}
