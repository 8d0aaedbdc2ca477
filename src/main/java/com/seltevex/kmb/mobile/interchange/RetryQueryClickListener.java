package com.seltevex.kmb.mobile.interchange;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.UpdateTask;

class RetryQueryClickListener implements DialogInterface.OnClickListener {

	final SearchInterchangeResultActivity activity;
	
	RetryQueryClickListener(SearchInterchangeResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// Indeterminate loading dialog with an empty title, shown while the query is sent again.
		activity.progressDialog = ProgressDialog.show(
				activity,
				"", activity
						.getString(R.string.loading),
				true);

		UpdateTask task = new UpdateTask();
		// The start and end points of this search come from the static RouteSelection fields and
		// are joined by "%7C", an encoded vertical bar. Neither value is encoded.
		task.url = "http://m.bus.example/query.html?"
				+ RouteSelection.startPoint + "%7C"
				+ RouteSelection.endPoint;
		new NetworkTask(activity, task).execute();
	}

}
