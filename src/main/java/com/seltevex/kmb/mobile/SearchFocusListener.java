package com.seltevex.kmb.mobile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Asks for the soft keyboard on the search field each time it gains focus. The request uses
 * SHOW_IMPLICIT, so it counts as implicit rather than explicit. Losing focus does nothing here.
 */
class SearchFocusListener implements View.OnFocusChangeListener {

	final NumberSearchActivity activity;
	
	SearchFocusListener(final NumberSearchActivity nsla) {
		activity = nsla;
	}
    
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
        	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(activity.searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
