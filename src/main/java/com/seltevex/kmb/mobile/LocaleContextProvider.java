/*
 * Adapts the home activity to the Config interface, answering language and context queries from
 * its current resources; setTag ignores its argument.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;

import com.seltevex.cache.Config;

import java.util.Locale;

/**
 * Helper class to manage request to get the runtime locale
 * */
class LocaleContextProvider implements Config{

	final MainHomeActivity activity;
	
	LocaleContextProvider(MainHomeActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public String getLanguage() {
		Locale locale = activity.getBaseContext().getResources().getConfiguration().locale;
		String lang = locale.getLanguage();
		String country = locale.getCountry();

		// For example, zh-HK yields "tc", zh-SG yields "sc" and fr-FR yields "en".
		if (lang.equals("zh") && (country.equals("CN") || country.equals("SG")))
			return "sc";
		else if (lang.equals("zh"))
			return "tc";
		else
			return "en";
	}

	@Override
	public Context getContext() {
		return activity;
	}
	
	@Override
	public void setTag(String tag)  {
		
	}
	
}
