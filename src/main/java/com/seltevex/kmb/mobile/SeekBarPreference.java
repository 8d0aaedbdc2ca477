/*
 * Integer preference edited in a dialog through a seek bar, with its message, unit suffix, default
 * and maximum read from android-namespace XML attributes in the constructor. onCreateDialogView
 * builds a vertical stack of message, large centred value label and seek bar, and loads the stored
 * value; onBindDialogView then applies max and progress again to the bar created there. Every
 * slider movement rewrites the label, persists the value at once and notifies the change listener,
 * so storage does not wait for the dialog to be confirmed.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private Context context;

	private String dialogMessage, unit;
	/**
	 * Current slider value, shared by onSetInitialValue, onCreateDialogView and the bar; 0 until
	 * one of those sets it.
	 */
	private int defaultValue, maxValue, progress = 0;

	private SeekBar seekBar;
	private TextView messageView, valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;

		// Get string value for dialogMessage :
		dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		// Get string value for suffix (text attribute in xml file) :
		unit = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

		// Get default value or set it to 3 :
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 3);

		// Falls back to 5 when the XML gives no max, so the default range is 0 to 5.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 5);

	}

	@Override
	protected void onBindDialogView(View v) {

		super.onBindDialogView(v);

		// Relies on onCreateDialogView having run first, since that is where seekBar is created.
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);

	}

	@Override
	protected View onCreateDialogView() {

		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		messageView = new TextView(context);
		if (this.dialogMessage != null)
			messageView.setText(dialogMessage);
		layout.addView(messageView);

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (shouldPersist())
			progress = getPersistedInt(defaultValue);

		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		return layout;

	}

	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {

		String t = String.valueOf(newValue);
		// The label is the number followed by the unit, e.g. 4 with unit " min" shows "4 min";
		// with no unit only the number shows.
		valueView.setText(unit == null ? t : t.concat(unit));
		if (shouldPersist())
			persistInt(newValue);
		// The listener's return value is ignored, and the value has already been persisted by this
		// point.
		callChangeListener(new Integer(newValue));

	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {

		super.onSetInitialValue(restore, defaultValue);

		// The parameter shadows the field, so this.defaultValue is the XML default; a
		// non-restoring call must pass an Integer or the cast throws.
		if (restore)
			progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		else
			progress = ((Integer) defaultValue).intValue();

	}
}
