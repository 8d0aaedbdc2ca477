package com.seltevex.kmb.mobile;

import android.util.Log;
import android.view.View;

import com.seltevex.eta.EtaManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the three ETA rows of holder.fragment from the JSON strings time1 to time3. Each row
 * has its own try, so a JSON error in one row still lets the other rows update.
 */
class EtaUpdateTask implements Runnable {

	final EtaRefreshThread holder;

	EtaUpdateTask(EtaRefreshThread holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject(holder.fragment.time1);
			Log.v("bugggg", json + "");
			// getString throws when "w" is missing. That skips this row's ETA text and hiding, and
			// moves on to the next row.
			String w = json.getString("w");
			if (w.equals("Y")) {
				holder.fragment.icon1.setVisibility(View.VISIBLE);
			}
			String eta = EtaManager.getInstance().formatEta(json,
					System.currentTimeMillis());
			EtaDialogFragment.showEtaText(holder.fragment, holder.fragment.time1View, eta);

			// "--" (an expired ETA, with or without a suffix) hides the row and its status icon. This
			// task never makes them visible again.
			if (eta.startsWith("--")) {
				holder.fragment.row1.setVisibility(View.GONE);
				holder.fragment.statusIcon1.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {

			JSONObject json = new JSONObject(holder.fragment.time2);

			Log.v("bugggg", json + "");

			String w = json.getString("w");
			if (w.equals("Y")) {
				holder.fragment.icon2.setVisibility(View.VISIBLE);
			}

			String eta = EtaManager.getInstance().formatEta(json,
					System.currentTimeMillis());
			// The result of substring is not used; the full text is shown
			if ((eta.indexOf("-")) != -1)
				eta.substring(0, eta.indexOf("-"));

			EtaDialogFragment.showEtaText(holder.fragment, holder.fragment.time2View, eta);
			if (eta.startsWith("--")) {

				holder.fragment.row2.setVisibility(View.GONE);
				holder.fragment.statusIcon2.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject json = new JSONObject(holder.fragment.time3);
			String w = json.getString("w");
			if (w.equals("Y")) {
				holder.fragment.icon3.setVisibility(View.VISIBLE);
			}
			String eta = EtaManager.getInstance().formatEta(json,
					System.currentTimeMillis());
			// The result of substring is not used; the full text is shown
			if ((eta.indexOf("-")) != -1)
				eta.substring(0, eta.indexOf("-"));

			EtaDialogFragment.showEtaText(holder.fragment, holder.fragment.time3View, eta);

			if (eta.startsWith("--")) {
				holder.fragment.row3.setVisibility(View.GONE);
				holder.fragment.statusIcon3.setVisibility(View.GONE);;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
