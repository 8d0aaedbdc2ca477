/*
 * A one-shot TimerTask scheduled by AdBanner2.setDisplayTime; on the Timer thread it sends code 3
 * to the banner's handler.
 */
package com.seltevex.advertisement;

import android.os.Message;

import java.util.TimerTask;

class BannerDisplayTask extends TimerTask{
	final AdBanner2 banner;
	
	BannerDisplayTask( AdBanner2 adBannerView ){
		super();
		banner = adBannerView;
	}
	
	@Override
	public void run() {
		Message message = new Message();
		message.what = 3;
		this.banner.handler.sendMessage(message);
	}

}
