package com.seltevex.kmb.mobile;

import android.os.Bundle;
import com.google.android.maps.MapActivity;

/** Base of the screens built on the old Maps add-on's MapView. */
public class KmbMapActivity extends MapActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KmbActivity.applyLocale(this);
		super.onCreate(savedInstanceState);
	}
}
