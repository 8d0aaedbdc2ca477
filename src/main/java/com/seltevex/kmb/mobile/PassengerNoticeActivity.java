/*
 * Shows a passenger notice page in a WebView. onCreate joins the "passenger_notice_urlprefix" and
 * "passenger_notice_url" intent extras into one URL, setupWebView enables JavaScript, zoom and
 * wide-viewport layout and loads it, and the back button is wired to PassengerNoticeCloseListener.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;

/**
 * 乘客通告頁
 */
public class PassengerNoticeActivity extends KmbActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_activity_passenger_notice);
		
		Intent intent = getIntent();
		String urlPrefix = intent.getStringExtra("passenger_notice_urlprefix");
		String url = intent.getStringExtra("passenger_notice_url");
		WebView webViewPassengerNotice = (WebView)findViewById(R.id.webViewPassengerNotice);
		// String concatenation turns a missing extra into the text "null" rather than failing.
		setupWebView(webViewPassengerNotice, urlPrefix + url);
		
		Button btnBack = (Button)findViewById(R.id.btnBack_PN);
		btnBack.setOnClickListener(new PassengerNoticeCloseListener(this));
	}
	
	private void setupWebView(WebView webView, String url) {
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setSupportZoom(true); 
	    webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new PassengerNoticeWebViewClient(this));	    
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
}
