/*
 * Full-screen Street View panorama activity. It builds a StreetViewPanoramaView in code and
 * forwards each lifecycle call to it, since that view does not follow the activity lifecycle on
 * its own.
 */
package com.seltevex.kmb.mobile.direct;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

public class ResultDetailImageTabeta extends Activity
{

	/**
	 * Start position, applied only on first creation; after recreation the panorama restores from
	 * saved state instead.
	 */
	private static final LatLng SYDNEY_LOCATION = new LatLng(-33.87365, 151.20689);

	private StreetViewPanoramaView panoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
		if (savedInstanceState == null)
		{
			// first time, set the default location
			options.position(SYDNEY_LOCATION);
		}

		// The StreetViewPanorama is added to the Activity by
		// instantiating a new StreetViewPanoramaView.
		panoramaView = new StreetViewPanoramaView(this, options);
		addContentView(panoramaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The view receives the same bundle that onSaveInstanceState filled, which is how it
		// restores its position.
		panoramaView.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		panoramaView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		panoramaView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		panoramaView.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		panoramaView.onSaveInstanceState(outState);
	}
}
