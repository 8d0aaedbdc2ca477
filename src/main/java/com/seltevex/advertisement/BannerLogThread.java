/*
 * Sends one type-1 click log with stay time -1 on its own thread. biid and deviceId are read from
 * the view when the thread runs, not when it is made.
 */
package com.seltevex.advertisement;

import android.util.Log;

import com.seltevex.kmb.mobile.model.LocaleTag;

class BannerLogThread extends Thread{
	final AdBanner2 view;
	final String actionPara;
	BannerLogThread( AdBanner2 view,String actionPara ){
		super();
		this.view = view;
		this.actionPara = actionPara;
	}
	
	@Override
	public void run() {
		String log = String.format(
				AdUtils.loggingUrlFormat,
				LocaleTag.encode(this.view.biid),
				-1,
				LocaleTag.encode(this.view.deviceId),
				LocaleTag.encode(AdUtils.getVersionName()),
				1, 
				LocaleTag.encode(this.actionPara));
		Log.v("MSTAdBanner","======log:"+log);
		this.view.sendLog(log);
	}
}
