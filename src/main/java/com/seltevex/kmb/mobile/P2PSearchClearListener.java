/*
 * Clears the search: it empties and hides the text field, swaps the cancel button back to the
 * search button, and rebinds the list to displayedStops.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

import com.seltevex.eta.StopListAdapter;

class P2PSearchClearListener implements View.OnClickListener
{
    final P2PSearchActivity activity;
    P2PSearchClearListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.searchEditText.setText("");
        activity.searchEditText.setVisibility(View.INVISIBLE);
        activity.cancelButton.setVisibility(View.INVISIBLE);
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.mainList.setAdapter(null);
        // The adapter is set to null first, so a fresh StopListAdapter over the unfiltered
        // displayedStops replaces any filtered one.
        activity.mainList.setAdapter(new StopListAdapter(activity, activity.displayedStops));
    }
}
