/*
 * Close-button handler for AdPopupDialog that mirrors its onBackPressed. It notifies the listener
 * when banner and listener are both set, computes the stay in seconds from openTime, and sends a
 * type-2 log. It then blanks the web view and dismisses. fetchContent blocks, so it runs on a new
 * thread.
 */
package com.seltevex.advertisement;

import android.util.Log;
import android.view.View;

import com.seltevex.kmb.mobile.model.LocaleTag;

import java.util.Calendar;

class PopupCloseListener implements View.OnClickListener {
	final AdPopupDialog popup;
	PopupCloseListener (AdPopupDialog popup){
		this.popup = popup;
	}
	
	public void onClick(View view) {
		
		if ( this.popup.banner != null && this.popup.listener != null ) {
			this.popup.listener.onPopupClosed(this.popup.banner);
		}
		
		this.popup.dismissTime = System.currentTimeMillis()/1000;
		long stayTime = this.popup.dismissTime-this.popup.openTime;
		this.popup.dismissCalendar = Calendar.getInstance();
		
		String log = String.format(
				AdUtils.loggingUrlFormat,
				LocaleTag.encode(this.popup.biid),
				stayTime,
				LocaleTag.encode(this.popup.deviceId),
				LocaleTag.encode(AdUtils.getVersionName()),
				2, 
				LocaleTag.encode(this.popup.actionPara));
		Log.v(this.popup.logTag,"======log:"+log);
		
		new Thread(new Runnable() {
			public void run() {
				popup.fetchContent(log);
			}
		}).start();
		this.popup.webView.loadData("","text/html","UTF-8");
		popup.dismiss();
	}
}
