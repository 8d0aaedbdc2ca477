/*
 * Reports one banner click on a background thread: the logging URL gets the banner id, -1 where
 * AdImageView puts stay time, device id, version, type 1 and the target, each passed through
 * LocaleTag.encode.
 */
package com.seltevex.advertisement;

import android.util.Log;

import com.seltevex.kmb.mobile.model.LocaleTag;

class ReportThread extends Thread {
	
	final AdBanner banner;
	final String url;
	
	ReportThread(AdBanner banner, String url){
		super();
		this.banner = banner;
		this.url = url;
	}
	
	public void run(){			
		String toSend = String.format(AdUtils.loggingUrlFormat, 
										LocaleTag.encode(banner.bannerId), -1,
										LocaleTag.encode(banner.deviceId),
										LocaleTag.encode(AdUtils.getVersionName()),
										1, LocaleTag.encode(url));
		Log.v("MSTAdBanner","======log:"+toSend);
		banner.sendLog(toSend);
	}
}
