/*
 * Opens the route result screen for a tapped stop row. The list position is first mapped to an
 * index in the stop list, and banner and ad positions are skipped. The stop is then read from
 * displayedStops when the search box is empty, or from filteredStops otherwise. Its route number
 * and bound go into the intent extras and into the static RouteSelection fields before
 * P2PResultActivityGroup is started.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.seltevex.eta.StopEntry;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.RouteSelection;

class P2PSearchItemClickListener implements AdapterView.OnItemClickListener
{
    final P2PSearchActivity activity;
    P2PSearchItemClickListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // header rows carry no route: the banner at 0 and the ad rows 4, 13, 22, ... (as in
        // StopListAdapter)
        if (position == 0 || position == 4)
            return;
        else if (position > 4 && ((position - 4) % 9 == 0))
            return;
        else
        {
            int seq;
            // Before the ad row at 4, only the banner comes ahead of a stop, so position 3 gives 3
            // - 1 - 0 = 2.
            seq = position - 1 - (position/9);
            if (position > 4)
            {
                // Past row 4, the banner, row 4 and one ad per nine rows are taken off: position 5
                // gives 5 - 2 - 0 = 3, and position 14 gives 14 - 2 - 10/9 = 11.
                seq = position - 2 - ((position - 4)/9);
            }
            // An empty search box means the list is showing displayedStops; otherwise it shows
            // filteredStops, so the same index must be read from that list.
            if (activity.searchEditText.getText().toString().equals(""))
            {
                com.seltevex.kmb.mobile.MainHomeActivity.instance.tabChanged = false;
                Intent i = new Intent();
                i.setClass(activity, P2PResultActivityGroup.class);

                Bundle bundle = new Bundle();
                bundle.putString("routeno", ((StopEntry)activity.displayedStops.get(seq)).getRouteNo());
                bundle.putString("bound", ((StopEntry)activity.displayedStops.get(seq)).getBound());
                i.putExtras(bundle);
                RouteSelection.selectedRouteNo = ((StopEntry)activity.displayedStops.get(seq)).getRouteNo();
                RouteSelection.selectedBound = ((StopEntry)activity.displayedStops.get(seq)).getBound();
                // Route and bound are assigned before commitSelection. The stop's seq (nearestSeq) is assigned
                // after it.
                RouteSelection.commitSelection();
                RouteSelection.nearestSeq = ((StopEntry)activity.displayedStops.get(seq)).getSeq();
                activity.startActivity(i);

            }
            else
            {
                com.seltevex.kmb.mobile.MainHomeActivity.instance.tabChanged = false;
                Intent i = new Intent();

                i.setClass(activity, P2PResultActivityGroup.class);
                Bundle bundle = new Bundle();
                bundle.putString("routeno", ((StopEntry)activity.filteredStops.get(seq)).getRouteNo());
                bundle.putString("bound", ((StopEntry)activity.filteredStops.get(seq)).getBound());
                i.putExtras(bundle);
                RouteSelection.selectedRouteNo = ((StopEntry)activity.filteredStops.get(seq)).getRouteNo();
                RouteSelection.selectedBound = ((StopEntry)activity.filteredStops.get(seq)).getBound();
                RouteSelection.commitSelection();
                RouteSelection.nearestSeq = ((StopEntry)activity.filteredStops.get(seq)).getSeq();
                activity.startActivity(i);
            }

        }
    }
}
