package com.seltevex.kmb.mobile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Base of the screens that hold a map fragment. */
public class KmbMapFragmentActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KmbActivity.applyLocale(this);
		super.onCreate(savedInstanceState);
	}
}
