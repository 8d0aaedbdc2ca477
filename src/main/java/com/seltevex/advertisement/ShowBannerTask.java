/*
 * Posted to the UI thread by parseResponse to make the banner view visible.
 */
package com.seltevex.advertisement;

import android.view.View;

class ShowBannerTask implements Runnable {

	final AdBanner banner;
	
	ShowBannerTask(AdBanner banner){
		super();
		this.banner = banner;
	}
	
	@Override
	public void run() {
		banner.setVisibility(View.VISIBLE);
	}
	
}
