/*
 * Click handler for the full-screen ad image. It logs how many seconds the image was shown,
 * returns the image's tag as an OK result and finishes the activity.
 */
package com.seltevex.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.seltevex.kmb.mobile.model.LocaleTag;

import java.util.Calendar;

class AdImageClickListener implements View.OnClickListener {
	final AdImageView imageView;
	AdImageClickListener (AdImageView imageView){
		this.imageView = imageView;
	}
	
	public void onClick(View view) {
		imageView.endTime =System.currentTimeMillis()/1000;
		long stayTime = imageView.endTime-imageView.startTime;
		
		imageView.endCalendar = Calendar.getInstance();
		
		// Log type 3 marks this image click, with the popup URL as the action; fetchText then runs
		// on a new thread, off the UI thread.
		String log = String.format(
				AdUtils.loggingUrlFormat,
				LocaleTag.encode(imageView.bannerId),
				stayTime,
				LocaleTag.encode(imageView.deviceId),
				LocaleTag.encode(AdUtils.getVersionName()),
				3, 
				LocaleTag.encode(imageView.popupUrl)
		);
		
		Log.v(imageView.logTag,"======log:"+log);
		new Thread(new Runnable() {
			public void run() {
				imageView.fetchText(log);
			}
		}).start();
		
		Intent intent = new Intent();
		intent.putExtra(AdUtils.imageIdKey, imageView.tag );
		// When the activity is embedded in a parent, the result is set on the parent instead.
		if ( imageView.getParent() == null ) {
			imageView.setResult(Activity.RESULT_OK,intent);
		}else {
			imageView.getParent().setResult(Activity.RESULT_OK,intent);
		}
		imageView.finish();
	}
}
