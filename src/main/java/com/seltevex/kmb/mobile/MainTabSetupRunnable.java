/*
 * Builds the home screen's first tab: it embeds the P2P search activity as "Module1", highlights
 * tab 1 and adds that activity's view to the container. Afterwards it may open the reminder
 * screen, and when a "routes" extra is present it switches to the second tab.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MainTabSetupRunnable implements Runnable {

	final MainHomeActivity activity;

	MainTabSetupRunnable(MainHomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Intent intent = new Intent(activity, P2PSearchActivity.class);
		// getHeight returns 0 until the tab bar has been laid out, so the value passed on depends
		// on when this runnable runs.
		intent.putExtra("tabbarHeight", activity.tabBar.getHeight());
		String p2pParameter = activity.getIntent().getStringExtra("p2p");
		activity.getIntent().getStringExtra("lang");
		if (p2pParameter != null) {
			// The p2p parameter arrives URI-encoded and is decoded before it is forwarded, e.g.
			// "a%20b" becomes "a b".
			intent.putExtra("p2p", Uri.decode(p2pParameter));
		}

		activity.tabButton1.setBackgroundResource(R.drawable.tab01_select);
		activity.tabLabel1.setTextColor(activity.getResources().getColor(
				R.color.app_blue));

		View first = activity.getLocalActivityManager().startActivity(
				"Module1", intent).getDecorView();

		activity.containerBody.addView(first);
		// Keeps currentTab in step with the tab that has just been highlighted and shown.
		activity.currentTab = 0;

		if (activity.isReminderServiceRunning()) {
			Intent reminderintent = new Intent();
			reminderintent.setClass(activity, ReminderActivity.class);
			activity.startActivity(reminderintent);
		}

		// Stored before onClick on tab 2 is called, so anything that reads pendingRoutes during
		// that click already sees the value.
		activity.pendingRoutes = activity.getIntent().getStringExtra("routes");	
		if (activity.pendingRoutes != null) {
			activity.onClick(activity.tabButton2);
		}
	}

}
