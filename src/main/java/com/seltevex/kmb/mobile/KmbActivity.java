package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;

/** Base of the app's plain screens. */
public class KmbActivity extends Activity
{
	/**
	 * Gives a screen's resources the chosen language, which the splash screen and the language
	 * setting make the default locale.
	 */
	public static void applyLocale(Activity activity)
	{
		Configuration config = new Configuration();
		config.locale = Locale.getDefault();
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		applyLocale(this);
		super.onCreate(savedInstanceState);
	}
}
