package com.seltevex.kmb.mobile.direct;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.seltevex.kmb.mobile.R;

class AlightingAlertListener implements View.OnClickListener {

	final StopListAdapter adapter;
	
	AlightingAlertListener(StopListAdapter s)
	{
		adapter = s;
	}

	public void onClick(View view) {
		
		// The clicked button is kept on the activity, and its tag holds the row position set in
		// getView.
		adapter.activity.clickedView = view;
		Log.v("KMB", "isWorked() " + adapter.isReminderRunning());
	    // With no reminder service running, the user is asked to confirm a new alert. With one
	    // running, the not-successful message is shown and the replace listeners are used instead.
	    // Neither dialog can be dismissed with back, because it is not cancelable.
	    if (!adapter.isReminderRunning())
	    {
	      AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
	      builder.setTitle(R.string.AlightingAlert).setMessage(R.string.GeffOfBusViewController_alertText_ConfirmAlert).setCancelable(false).setPositiveButton(adapter.activity.getString(R.string.enter), new ReminderSaveClickListener(this)).setNegativeButton(adapter.activity.getString(R.string.cancel), new CancelClickListener(this));
	      builder.create().show();
	    }
	    else
	    {
	      AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
	      builder.setTitle(R.string.AlightingAlert).setMessage(R.string.GeffOfBusViewController_alertText_setUnSuccessful).setCancelable(false).setPositiveButton(adapter.activity.getString(R.string.enter), new ReminderReplaceClickListener(this)).setNegativeButton(adapter.activity.getString(R.string.cancel), new ReplaceCancelClickListener(this));
	      builder.create().show();
	    }
		
	}

}
