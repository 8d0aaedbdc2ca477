/*
 * Reveals the search box: logs an analytics event, shows the text field, and swaps the search
 * button for the cancel button.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class P2PSearchShowInputListener implements View.OnClickListener
{
    final P2PSearchActivity activity;
    P2PSearchShowInputListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MainHomeActivity.analytics.trackEvent("Homepage", "ETA Search", "ETA Search", -1);
        activity.searchEditText.setVisibility(View.VISIBLE);
        activity.searchButton.setVisibility(View.INVISIBLE);
        activity.cancelButton.setVisibility(View.VISIBLE);
    }
}
