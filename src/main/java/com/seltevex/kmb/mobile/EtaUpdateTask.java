package com.seltevex.kmb.mobile;

import android.util.Log;
import android.view.View;

import com.seltevex.eta.EtaManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the three ETA rows of refreshThread.fragment from the JSON strings time1 to time3.
 * Each row has its own try, so a JSON error in one row still lets the other rows update.
 */
class EtaUpdateTask implements Runnable {

	final EtaRefreshThread refreshThread;

	EtaUpdateTask(EtaRefreshThread refreshThread) {
		this.refreshThread = refreshThread;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject(refreshThread.fragment.time1);
			Log.v("bugggg", json + "");
			// getString throws when "w" is missing. That skips this row's ETA text and hiding, and
			// moves on to the next row.
			String w = json.getString("w");
			if (w.equals("Y")) {
				refreshThread.fragment.icon1.setVisibility(View.VISIBLE);
			}
			String eta = EtaManager.getInstance().formatEta(json,
					System.currentTimeMillis());
			EtaDialogFragment.showEtaText(refreshThread.fragment, refreshThread.fragment.time1View, eta);

			// "--" (an expired ETA, with or without a suffix) hides the row and its status icon. This
			// task never makes them visible again.
			if (eta.startsWith("--")) {
				refreshThread.fragment.row1.setVisibility(View.GONE);
				refreshThread.fragment.statusIcon1.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {

			JSONObject json = new JSONObject(refreshThread.fragment.time2);

			Log.v("bugggg", json + "");

			String w = json.getString("w");
			if (w.equals("Y")) {
				refreshThread.fragment.icon2.setVisibility(View.VISIBLE);
			}

			String eta = EtaManager.getInstance().formatEta(json,
					System.currentTimeMillis());
			// The result of substring is not used; the full text is shown
			if ((eta.indexOf("-")) != -1)
				eta.substring(0, eta.indexOf("-"));

			EtaDialogFragment.showEtaText(refreshThread.fragment, refreshThread.fragment.time2View, eta);
			if (eta.startsWith("--")) {

				refreshThread.fragment.row2.setVisibility(View.GONE);
				refreshThread.fragment.statusIcon2.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject json = new JSONObject(refreshThread.fragment.time3);
			String w = json.getString("w");
			if (w.equals("Y")) {
				refreshThread.fragment.icon3.setVisibility(View.VISIBLE);
			}
			String eta = EtaManager.getInstance().formatEta(json,
					System.currentTimeMillis());
			// The result of substring is not used; the full text is shown
			if ((eta.indexOf("-")) != -1)
				eta.substring(0, eta.indexOf("-"));

			EtaDialogFragment.showEtaText(refreshThread.fragment, refreshThread.fragment.time3View, eta);

			if (eta.startsWith("--")) {
				refreshThread.fragment.row3.setVisibility(View.GONE);
				refreshThread.fragment.statusIcon3.setVisibility(View.GONE);;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
