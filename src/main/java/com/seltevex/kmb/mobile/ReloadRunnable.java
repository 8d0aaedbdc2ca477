package com.seltevex.kmb.mobile;

import android.util.Log;

/**
 * Redraws the visible rows of the P2P main list. ReloadThread passes it to runOnUiThread because
 * views must be touched on the UI thread.
 */
class ReloadRunnable implements Runnable {

	final ReloadThread thread;
	ReloadRunnable(final ReloadThread reloadThread) {
		thread = reloadThread;
	}
	public void run() {
		thread.activity.mainList.invalidateViews();
		Log.v("reloadttread", "reloadttread");
	}
}
