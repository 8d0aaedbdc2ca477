package com.seltevex.kmb.mobile;

import android.app.ActivityGroup;
import android.os.Bundle;

/** Base of the screens that host other screens in tabs through their LocalActivityManager. */
public class KmbActivityGroup extends ActivityGroup
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KmbActivity.applyLocale(this);
		super.onCreate(savedInstanceState);
	}
}
