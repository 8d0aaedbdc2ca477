/*
 * Checked-change listener for history items whose callback is empty, so toggling the button
 * changes nothing; the stored activity is unused.
 */
package com.seltevex.kmb.mobile;

import android.widget.CompoundButton;

class HistoryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	
	final GetOffHistoryActivity activity;

	HistoryCheckedChangeListener(GetOffHistoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
	}
}
