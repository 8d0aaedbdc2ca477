/*
 * Web view client that loads every followed link in the same view and reports the navigation as
 * handled.
 */
package com.seltevex.kmb.mobile;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PassengerNoticeWebViewClient extends WebViewClient
{
    final PassengerNoticeActivity activity;
	@ Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
	
	PassengerNoticeWebViewClient(PassengerNoticeActivity activity)
	{
		this.activity = activity;
	}
}
