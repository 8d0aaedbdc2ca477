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

	public void onClick(View paramView) {
		
		// The clicked button is kept on the activity, and its tag holds the row position set in
		// getView.
		adapter.activity.clickedView = paramView;
		Log.v("KMB", "isWorked() " + adapter.isReminderRunning());
	    // With no reminder service running, the user is asked to confirm a new alert. With one
	    // running, the not-successful message is shown and the B listeners are used instead.
	    // Neither dialog can be dismissed with back, because it is not cancelable.
	    if (!adapter.isReminderRunning())
	    {
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(adapter.activity);
	      localBuilder.setTitle(R.string.AlightingAlert).setMessage(R.string.GeffOfBusViewController_alertText_ConfirmAlert).setCancelable(false).setPositiveButton(adapter.activity.getString(R.string.enter), new ReminderSaveClickListener(this)).setNegativeButton(adapter.activity.getString(R.string.cancel), new CancelClickListener(this));
	      AlertDialog localAlertDialog = localBuilder.create();
	      localAlertDialog.show();
	    }
	    else
	    {
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(adapter.activity);
	      localBuilder.setTitle(R.string.AlightingAlert).setMessage(R.string.GeffOfBusViewController_alertText_setUnSuccessful).setCancelable(false).setPositiveButton(adapter.activity.getString(R.string.enter), new ReminderSaveClickListenerB(this)).setNegativeButton(adapter.activity.getString(R.string.cancel), new CancelClickListener2(this));
	      AlertDialog localAlertDialog = localBuilder.create();
	      localAlertDialog.show();
	    }
		
	}

}
