/*
 * Treats Enter and the unspecified, next, done and search editor actions as a submit for the stop
 * search. If the main list has an adapter, it toggles the soft keyboard with HIDE_NOT_ALWAYS and
 * calls filterStops. These actions are reported as handled either way, so the editor's default
 * action for them does not run.
 */
package com.seltevex.kmb.mobile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class P2PEditorActionListener implements TextView.OnEditorActionListener {

	final P2PSearchActivity activity;
	final InputMethodManager inputMethodManager;
	
	P2PEditorActionListener(final P2PSearchActivity p2pa, final InputMethodManager im) {
		activity = p2pa;
		inputMethodManager = im;
	}
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_NULL
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (activity.mainList.getAdapter() != null) {
				inputMethodManager.toggleSoftInput(
						InputMethodManager.HIDE_NOT_ALWAYS, 0);
				activity.filterStops();
			}
			handled = true;
		}
		return handled;
	}
}
