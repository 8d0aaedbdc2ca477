/*
 * Reacts to edits in the search box only when the text differs from the text last handled. Empty
 * text rebinds the list to displayedStops through a new StopListAdapter, and any other text calls
 * filterStops. The two other callbacks do nothing.
 */
package com.seltevex.kmb.mobile;

import android.text.Editable;
import android.text.TextWatcher;

import com.seltevex.eta.StopListAdapter;

class P2PSearchTextWatcher implements TextWatcher
{
    final P2PSearchActivity activity;
    P2PSearchTextWatcher(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }
    @Override
    public void afterTextChanged(Editable s)
    {
        // lastSearchText holds the last text handled. When the text is unchanged, nothing happens.
        if (!activity.lastSearchText.equals(activity.searchEditText.getText().toString()))
        {
            if (activity.searchEditText.getText().toString().equals(""))
            {
                // The adapter is set to null first so the list drops the filtered one.
                activity.mainList.setAdapter(null);
                activity.mainList.setAdapter(new StopListAdapter(activity, activity.displayedStops));
            }
            else
            {
                activity.filterStops();
            }
            // The text is recorded after it is handled, so the next edit is compared with it.
            activity.lastSearchText = activity.searchEditText.getText().toString();
        }

    }
}
