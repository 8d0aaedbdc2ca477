/*
 * Handles clicks on a stop row's bell button. It first stores the pressed view on the activity,
 * then asks the adapter whether the reminder service is already running, and shows one of two
 * non-cancellable Yes/No dialogs. With no reminder running, Yes goes to
 * ReminderDialogClickListener. Otherwise a different message is shown and Yes goes to
 * ReplaceReminderClickListener.
 */
package com.seltevex.kmb.mobile.interchange;

import android.view.View;

import com.seltevex.kmb.mobile.R;

class InterchangeAlertClickListener implements View.OnClickListener {
    final InterchangeListAdapter adapter;

    InterchangeAlertClickListener(InterchangeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Stored before either dialog appears, so the tapped bell is still reachable from the
        // activity after this method returns.
        adapter.activity.pressedBell = view;
        // The running services are checked on every tap, so the choice follows the reminder state
        // at that moment.
        if (!adapter.isReminderServiceRunning()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.activity);
            builder.setTitle(R.string.AlightingAlert).setMessage(R.string.GeffOfBusViewController_alertText_ConfirmAlert).setCancelable(false).setPositiveButton("Yes", new ReminderDialogClickListener(this)).setNegativeButton("No", new CancelClickListener(this));
            builder.create().show();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.activity);
            builder.setTitle(R.string.AlightingAlert).setMessage(R.string.GeffOfBusViewController_alertText_setUnSuccessful).setCancelable(false).setPositiveButton("Yes", new ReplaceReminderClickListener(this)).setNegativeButton("No", new CancelDialogClickListener(this));
            builder.create().show();
        }
    }
}
