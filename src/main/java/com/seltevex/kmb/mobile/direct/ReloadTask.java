/*
 * Runs on the UI thread for ReloadThread: refreshes the activity's ETA list, then logs.
 */
package com.seltevex.kmb.mobile.direct;

import android.util.Log;

class ReloadTask implements Runnable {
	final ReloadThread thread;
	
	ReloadTask(ReloadThread thread) {
		this.thread = thread;
	}
	
	public void run() {
		thread.activity.showEtaList();
		Log.v("reloadttread","reloadttread");
	}
}
