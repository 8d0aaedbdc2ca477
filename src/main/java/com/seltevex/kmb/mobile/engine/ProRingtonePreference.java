package com.seltevex.kmb.mobile.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.seltevex.kmb.mobile.R;

public class ProRingtonePreference extends ListPreference {

	protected int selectedIndex;
	
	protected MediaPlayer player = new MediaPlayer();
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The preview stops with the dialog; reset also frees its data for the next preview.
		player.reset();
		// Commits only on OK with a chosen index, and the change listener can still veto; super
		// isn't called, so this replaces ListPreference's handling.
		if (positiveResult && selectedIndex >= 0 && this.getEntryValues() != null) {
			String value = this.getEntryValues()[selectedIndex].toString();
			if (this.callChangeListener(value)) {
				this.setValue(value);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		CharSequence[] entries = this.getEntries();
		CharSequence[] entryValues = this.getEntryValues();
		if (entries == null || entryValues == null) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
		}
		
		// findIndexOfValue returns -1 for an unset or unknown value, which leaves no item checked.
		// OK without a tap keeps the current value (or, with none checked, commits nothing).
		selectedIndex = this.findIndexOfValue(this.getValue());
		builder.setSingleChoiceItems(entries, selectedIndex, new RingtoneClickListener(this, entryValues));
		// Both buttons report to this preference, which records the button that was pressed and
		// passes the result to onDialogClosed.
		builder.setPositiveButton(R.string.ok, this);
		builder.setNegativeButton(R.string.cancel, this);
	}

	public ProRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProRingtonePreference(Context context) {
		super(context);
	}
}
