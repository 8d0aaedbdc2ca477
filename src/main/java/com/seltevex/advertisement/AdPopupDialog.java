/*
 * A full-screen dialog that shows actionPara in a JavaScript-enabled web view, with a progress bar
 * and a close button. The open time is stored at construction. Closing by the back key here, or by
 * PopupCloseListener, computes the stay in seconds, sends a type-2 log on a new thread, blanks the
 * page and dismisses. Only the eight-argument constructor sets banner and listener, so only
 * dialogs made that way report onPopupClosed.
 */
package com.seltevex.advertisement;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.model.LocaleTag;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdPopupDialog extends Dialog{
	Context context;
	String logTag = "AdViewPopUp";
	String biid,deviceId;
	/**
	 * Seconds since the epoch; their difference is the logged stay, so opening at 1000 and closing
	 * at 1042 gives 42.
	 */
	long openTime,dismissTime;
	String adCode="";
	String actionClass,actionPara;
	Calendar openCalendar,dismissCalendar;
	WebView webView;
	AdBanner banner = null;
	AdBannerListener listener = null;
	
	/**
	 * initViews runs here, so the page starts loading as soon as the dialog is built, before show.
	 */
	public AdPopupDialog(Context context,String actionClass,String actionPara,String adCode,String biid,String deviceId) {
		super(context);
		this.context = context;
		this.adCode = adCode;
		this.actionPara = actionPara;
		this.openCalendar = Calendar.getInstance();
		this.openTime = System.currentTimeMillis()/1000;
		this.biid = biid;
		this.deviceId = deviceId;
		this.actionClass = actionClass;
		this.initViews();
	}
	public AdPopupDialog(Context context,String actionClass,String actionPara,String adCode,String biid,String deviceId,AdBanner banner,AdBannerListener listener) {
		super(context);
		this.banner = banner;
		this.listener = listener;
		this.context = context;
		this.adCode = adCode;
		this.actionPara = actionPara;
		this.openCalendar = Calendar.getInstance();
		this.openTime = System.currentTimeMillis()/1000;
		this.biid = biid;
		this.deviceId = deviceId;
		this.actionClass = actionClass;
		this.initViews();
	}
	
	/**
	 * requestWindowFeature has to run before setContentView. The window is then stretched to fill
	 * the screen and the actionPara page is loaded.
	 */
	private void initViews(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.popup_window_layout);
	    
        getWindow().getAttributes().windowAnimations = R.style.PopupWindowAnimation;
        getWindow().getAttributes().width = LayoutParams.FILL_PARENT;
        getWindow().getAttributes().height = LayoutParams.FILL_PARENT;
        
        ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.loadingProgressBar);
        Button closeBtn = (Button)this.findViewById(R.id.closeBtn);
        webView = (WebView)this.findViewById(R.id.popup_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // PopupWebViewClient drives the progress bar and decides where followed links go.
        webView.setWebViewClient(new PopupWebViewClient(this,progressBar));
        
        closeBtn.setOnClickListener(new PopupCloseListener(this));
        webView.loadUrl(this.actionPara);
	}
	
	
	/**
	 * Blocking GET used for logging. It returns the UTF-8 body on status 200, and an empty string
	 * on other statuses or a caught I/O error.
	 */
	public String fetchContent(String url){
		String content = "";
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			if (httpResponse.getStatusLine().getStatusCode()==200){
				content = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	@Override
	public void onBackPressed() {
		// The back key takes the same steps as the close button: notify, log type 2, blank the
		// page, dismiss.
		if ( this.banner != null && this.listener != null ) {
			this.listener.onPopupClosed(this.banner);
		}
		this.dismissTime = System.currentTimeMillis()/1000;
		long stayTime = dismissTime-openTime;
		this.dismissCalendar = Calendar.getInstance();
		
		String log = String.format(
				AdUtils.loggingUrlFormat,
				LocaleTag.encode(biid),
				stayTime,
				LocaleTag.encode(deviceId),
				LocaleTag.encode(AdUtils.getVersionName()),
				2, 
				LocaleTag.encode(actionPara));
		Log.v(logTag,"======log:"+log);
		new Thread(new Runnable() {
			public void run() {
				fetchContent(log);
			}
		}).start();
		// Loading empty HTML replaces the popup page before the dialog goes away.
		webView.loadData("","text/html","UTF-8");
		dismiss();
	}
	
	
}
