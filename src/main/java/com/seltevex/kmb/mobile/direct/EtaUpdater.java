package com.seltevex.kmb.mobile.direct;

import android.util.Log;

import com.seltevex.eta.EtaManager;

class EtaUpdater implements Runnable {

	final RefreshThread thread;
	
	EtaUpdater(RefreshThread parent)
	{
		thread = parent;
	}
	
	public void run() {
		
		Log.v("threada1", "running");
		thread.activity.etaText = EtaManager.getInstance().formatEtaList(thread.array, System.currentTimeMillis());
		// The rows are bound again, so the nearest stop shows the new text.
		thread.activity.listView.invalidateViews();
		// A "--" result interrupts the refresh thread, so its current or next sleep throws and
		// polling stops.
		if (thread.activity.etaText.equals("--")) thread.interrupt();
		
	}

}
