package com.seltevex.kmb.mobile;

/**
 * While threadRunning stays true, this thread asks the UI thread to redraw the main list and then
 * sleeps 30 seconds. The flag is checked only between sleeps, and an interrupt just ends the
 * current sleep early.
 */
class ReloadThread extends Thread {

	final P2PSearchActivity activity;
	
	ReloadThread(final P2PSearchActivity p2pa) {
		super();
		activity = p2pa;
	}
	
	public void run() {

		while(activity.threadRunning) {
			
			activity.runOnUiThread(new ReloadRunnable(this));
			
			try {
				this.sleep(30000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
