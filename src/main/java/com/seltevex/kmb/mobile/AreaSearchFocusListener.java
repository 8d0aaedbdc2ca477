/*
 * A focus listener that asks the owning AreaSelectActivity's input method service to show the
 * keyboard for its search field.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AreaSearchFocusListener implements View.OnFocusChangeListener {
    final AreaSelectActivity activity;

    AreaSearchFocusListener(AreaSelectActivity activity) { this.activity=activity; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Opens the keyboard for searchEditText whichever view gained focus; losing focus does
        // nothing.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system
            // may decline to show the keyboard.
            imm.showSoftInput(activity.searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
