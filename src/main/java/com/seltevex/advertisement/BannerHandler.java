/*
 * Runs on the looper of the thread that built the banner and turns AdBanner's message codes into
 * UI changes and listener callbacks.
 */
package com.seltevex.advertisement;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

class BannerHandler extends Handler {

	final AdBanner banner;
	
	BannerHandler(AdBanner banner){
		super();
		this.banner = banner;
	}

	@Override
	public void handleMessage(Message msg) {
		if ( msg.what == 0 ){
			// response could not be parsed
			banner.actionParam = "";
			banner.appPackage = "";
			banner.popupUrl = "";
			if(banner.listener != null){
				banner.listener.didFailLoadAdImage(banner);
			}
			
		}else if ( msg.what == 1 ){
			// show the loaded banner
			try {				
				// Removes cancelled tasks from the timer's queue.
				banner.timer.purge();
            }
            catch (Exception ex) {
			} 
			// A null bitmap is neither shown nor reported to the listener.
			if ( banner.pendingBitmap != null ){			
				banner.imageView.setBackgroundDrawable(new BitmapDrawable(banner.pendingBitmap));
				banner.imageView.setAdjustViewBounds(true);
				banner.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				banner.imageView.setVisibility(View.VISIBLE);	
				banner.pendingBitmap = null;
				// Restarts the hide countdown from the moment the image appears.
				if(banner.displayMode == 1)
					banner.setDisplayTime(banner.displaySeconds);
				if(banner.listener != null)
					banner.listener.didFinishLoadAdImage(banner);
			}
		}else if ( msg.what == 2 ){
			// response error
			if(banner.listener != null){
				banner.listener.didFailLoadAdImage(banner);
			}
		}else if( msg.what == 3 ){
			// Sent by BannerHideTask.
			banner.timer.cancel();
			Log.v("MSTAdBanner", "adBanner timer finish display");
			banner.setVisibility(View.GONE);
		}
	}
	
}
