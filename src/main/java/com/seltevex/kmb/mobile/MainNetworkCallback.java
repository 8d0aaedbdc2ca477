/*
 * Receives UpdateListener callbacks for the home activity: onResult gets each UpdateTask and
 * onFinished signals the end, and neither one changes any state.
 */
package com.seltevex.kmb.mobile;

import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;

/**
 * Callback for network usage
 * */
class MainNetworkCallback implements UpdateListener {

	final MainHomeActivity activity;

	MainNetworkCallback(MainHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(UpdateTask pack) {
	}

	@Override
	public void onFinished() {
	}
}
