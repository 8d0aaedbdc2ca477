/*
 * Handler on the creating thread's looper that keeps the home activity and receives its messages.
 */
package com.seltevex.kmb.mobile;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

	final MainHomeActivity activity;

	MainHandler(MainHomeActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 0) {

		}
	}

};
