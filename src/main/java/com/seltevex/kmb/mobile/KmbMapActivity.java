package com.seltevex.kmb.mobile;

import com.google.android.maps.MapActivity;

/** Base of the screens built on the old Maps add-on's MapView. */
public class KmbMapActivity extends MapActivity
{
}
