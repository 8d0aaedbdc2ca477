package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

public class RoutePromoActivity extends KmbActivity {

	public void backBtnPress(View v)
	{
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		// For request code 0, the returned data must carry "language" and "country" extras; they
		// replace the process default locale and this context's resource configuration.
		if (requestCode == 0)
		{
			Locale.setDefault(new Locale(data.getStringExtra("language"),data.getStringExtra("country")));
			Configuration config = new Configuration();
			config.locale = Locale.getDefault();
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_route_promo_layout);	
		
		Bundle extras=this.getIntent().getExtras();
		
		String urlPrefix=extras.getString("urlprefix");
		String subject=(String)extras.get("title");
		Object videoId=extras.get("video");
		Object imageUrl=extras.get("image");

		String resourceTag="";  
		Log.v("KMB","aaa "+videoId);
		
		// The literal string "null" is treated the same as a missing extra. When both a video and
		// an image are present, both paths are made absolute. A video without an image produces no
		// tag at all.
		if(videoId!=null && !videoId.equals("null"))
		{
			if(imageUrl!=null && !imageUrl.equals("null"))
			{
				if(!((String)videoId).startsWith("http"))
				{
					videoId=urlPrefix+videoId;
				}
				if(!((String)imageUrl).startsWith("http"))
				{
					imageUrl=urlPrefix+imageUrl;
				}
				// Both values are HTML-escaped before going into attributes.
				resourceTag="<a href=\"video://"+TextUtils.htmlEncode(String.valueOf(videoId))+"\"><img width='320px' src=\""+TextUtils.htmlEncode(String.valueOf(imageUrl))+"\"   /></a>";
			}
		}
		else
		{
			if(imageUrl!=null && !imageUrl.equals("null"))
			{
				if(!((String)imageUrl).startsWith("http"))
				{
					imageUrl=urlPrefix+imageUrl;
				}				
				// With no video, the link target is String.valueOf(videoId), which is the text
				// "null" whether the extra was missing or held "null".
				resourceTag="<a href=\"video://"+TextUtils.htmlEncode(String.valueOf(videoId))+"\"><img width='320px' src=\""+TextUtils.htmlEncode(String.valueOf(imageUrl))+"\"   /></a>";
			}		
		}
		Log.v("KMB","resourceTag "+resourceTag);
		WebView webView = (WebView) findViewById(R.id.adWebView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);		
		int width = displaymetrics.widthPixels;
		
	    // The subject is HTML-escaped, while the "content" extra is inserted as raw HTML; the
	    // fixed 320 viewport width matches the 320px image width.
	    final String html = 
	    		String.format("<!DOCTYPE html><html><head>" +
			                  "<meta name='viewport' content='width=320, initial-scale=1.0, " +
			                  		"maximum-scale=1.0, minimum-scale=1.0, user-scalable=yes' /><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" +
			                  "<title></title></head><body style='margin:0;padding:0;'><div style='margin:0;padding:0;'><!--Subject--><p id='subject' style='font-size: 20px; font-weight: bold;'>%s</p>" +
			                  "<!--Video/Photo--><span style='margin:0;padding:0;' id='resource'>%s</span><!--Text--><p id='text'>%s</p></div></body></html>",TextUtils.htmlEncode(String.valueOf(subject)),resourceTag,(String)extras.get("content"));		

	    Log.v("webview","webview Scale = "+webView.getScale());
	    WebSettings settings = webView.getSettings();
		Log.v("webview","webview Scale = "+webView.getScale());
	    // Both branches set MEDIUM, so the width only affects logging.
	    if (width > 580) 
	    {
	    	settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	    } 
	    else 
	    {
	    	settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	    }
	    
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		// The chrome client receives this activity, and the page client receives the activity and
		// the subject.
		webView.setWebChromeClient(new RoutePromoChromeClient(this));
		webView.setWebViewClient(new RoutePromoWebViewClient(this,subject));
		
		// A null base URL means the page has no origin, so the resource links rely on the absolute
		// paths built above.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		Log.v("webView","webView "+webView.getWidth()+" "+webView.getHeight());
		Log.v("webView","webView "+html);
	}
	
}
