/*
 * Web view client for AdPopupDialog. It shows the progress bar while a page loads, hides it when
 * loading ends, and decides where each followed link goes.
 */
package com.seltevex.advertisement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URLDecoder;

class PopupWebViewClient extends WebViewClient {
	final AdPopupDialog popup;
	final ProgressBar progressBar;
	
	PopupWebViewClient(AdPopupDialog popup,ProgressBar progressBar){
		this.popup = popup;
		this.progressBar = progressBar;
	}
	
	public void onPageFinished(WebView view, String url) {
		this.progressBar.setVisibility(View.GONE);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// http links stay in the popup's web view. All others go to an outside app through
		// ACTION_VIEW, including rhttp links with the r removed and sms links with their body
		// split out.
		if (url.startsWith("http")) {
			this.popup.webView.loadUrl(url);
		}else {
			if ( url.startsWith("rhttp") ) {
				// drop the leading "r"
				url = url.substring(1,url.length());
			}
			
			String smsBody = null;
			if ( url.startsWith("sms:") ) {
				int index = url.lastIndexOf("?body=");
				if ( index != -1 ) {
					// "sms:12345?body=Hello" gives body "Hello" and URL "sms:12345"; index+6 skips
					// "?body=".
					smsBody = URLDecoder.decode(url.substring(index+6));
					url = url.substring(0,index);
				}
			}
			
			
			Uri uri = Uri.parse(url);
			
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			if ( smsBody != null ) {
				intent.putExtra("sms_body", smsBody);
				if ( url.startsWith("sms:") ) {
				}
			}else if ( url.startsWith("sms:") ) {
				intent.putExtra("sms_body", "");
			}
			try {
				this.popup.context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app opens this link
			}
		}
		
		// The single return of true means the web view never loads a link by itself; the http
		// branch loads it explicitly.
		return true;
	}
}
