package com.seltevex.kmb.mobile.direct;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of a downloaded timetable page in the timetable screen's own WebView.
 */
class TimetableWebViewClient extends WebViewClient
{
	final ResultTimeTableActivity activity;

	TimetableWebViewClient(ResultTimeTableActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Every link loads in this same WebView. Returning true stops the system from handling it
	 * elsewhere.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
