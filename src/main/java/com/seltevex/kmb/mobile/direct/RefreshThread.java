package com.seltevex.kmb.mobile.direct;

import org.json.JSONArray;

class RefreshThread extends Thread {
	
	final ResultListActivity activity;
	JSONArray array;
	
	RefreshThread(ResultListActivity parent, JSONArray etaArray)
	{
		activity = parent;
		array = etaArray;
	}
	
	/**
	 * Posts an ETA update every 15 seconds while the activity's etaStarted is true. An interrupt
	 * during sleep clears the flag, and that ends the loop.
	 */
	public void run() {
		
		while (activity.etaStarted)
		{
			activity.runOnUiThread(new EtaUpdater(this));

			// RefreshThread sleep 15 seconds
			try {
				sleep(15000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
				activity.etaStarted = false;
			}
		}
		
		interrupt();
		
	}

}
