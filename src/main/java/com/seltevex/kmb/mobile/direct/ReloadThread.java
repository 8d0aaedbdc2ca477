/*
 * Every 30 seconds while activity.active holds, posts a ReloadTask to the UI thread; an interrupt
 * is printed and the loop goes on.
 */
package com.seltevex.kmb.mobile.direct;

class ReloadThread extends Thread {
	final ResultDetailImageActivity activity;
	
	ReloadThread(ResultDetailImageActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		while (activity.active)
		{
			activity.runOnUiThread(new ReloadTask(this));
			try
			{
				sleep(30000);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
