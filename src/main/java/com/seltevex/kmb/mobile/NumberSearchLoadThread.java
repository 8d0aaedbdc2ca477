package com.seltevex.kmb.mobile;

import android.os.Message;

class NumberSearchLoadThread extends Thread {

	final NumberSearchActivity activity;
	
	NumberSearchLoadThread(final NumberSearchActivity nsla) {
		super();
		activity = nsla;
	}
	
	/**
	 * Loads and sorts off the UI thread, and closes the cursor only after loading. Only then does
	 * it signal uiHandler, with what = 1.
	 */
	public void run() {
		final NumberSearchActivity searchActivity = activity;
		searchActivity.loadRoutes(searchActivity.cursor);
		searchActivity.cursor.close();
		searchActivity.sortRoutes();
		Message m = new Message();
		m.what = 1;
		searchActivity.uiHandler.sendMessage(m);

	}

}
