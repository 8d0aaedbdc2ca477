/*
 * TimerTask that sends message 3 so the banner hides on the handler's thread.
 */
package com.seltevex.advertisement;

import android.os.Message;

import java.util.TimerTask;

class BannerHideTask extends TimerTask {

	final AdBanner banner;
	
	BannerHideTask(AdBanner banner){
		super(); 
		this.banner = banner;
	} 
	
	@Override
	public void run() {
		Message m = new Message();
		m.what = 3;
		banner.handler.sendMessage(m);
	}

}
