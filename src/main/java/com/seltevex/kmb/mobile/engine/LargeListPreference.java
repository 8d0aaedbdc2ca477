/*
 * Behaves as a plain ListPreference: onCreateView only defers to the parent, and the single
 * constructor is protected.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;

public class LargeListPreference extends ListPreference {

	@Override
	protected View onCreateView(ViewGroup parent) {
		
		return super.onCreateView(parent);
	}

	protected LargeListPreference(Context context) {
		super(context);
	}
}
