package com.seltevex.kmb.mobile;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the soft keyboard when the search action is sent from the number-search field, and leaves
 * other action ids alone. It always returns false, so the editor's default handling still runs.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final NumberSearchActivity activity;
	
	SearchEditorActionListener(final NumberSearchActivity nsla) {
		activity = nsla;
	}
	public  boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), 0);
		}
		return false;
	}
}
