package com.seltevex.kmb.mobile;

import android.os.Message;

/**
 * Loads routes from the activity's cursor on this thread, closes the cursor, sorts the routes,
 * then sends message 1 to uiHandler so the list can be shown.
 */
class NumberSearchLoadThread extends Thread {

	final NumberSearchActivity activity;
	
	NumberSearchLoadThread(final NumberSearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void run() {
		activity.loadRoutes(activity.cursor);
		activity.cursor.close();
		activity.sortRoutes();
		Message m = new Message();
		m.what = 1;
		activity.uiHandler.sendMessage(m);

	}

}
