/*
 * Keeps ETA subscriptions in step with the rows on screen. onScroll records the first visible
 * position and the visible count, both here and in the activity's firstVisible and lastVisible.
 * When scrolling goes idle, onScrollStateChanged drops all pending ETA requests and subscribes
 * each visible stop that is not yet requested. It then clears the requested flags near the
 * viewport and the ETA data everywhere else. The same pass runs over displayedStops when the
 * search box is empty, and over filteredStops otherwise.
 */
package com.seltevex.kmb.mobile;

import android.widget.AbsListView;

import com.seltevex.eta.EtaManager;
import com.seltevex.eta.StopEntry;

class P2PSearchScrollListener implements AbsListView.OnScrollListener
{
    final P2PSearchActivity activity;
    /**
     * Starts at the top of the list.
     */
    int firstVisibleItem = 0;
    /**
     * Assumes five rows until the first onScroll call supplies the real count; the idle pass reads
     * these stored values.
     */
    int visibleItemCount = 5;

    P2PSearchScrollListener(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view,
                int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.activity.firstVisible = firstVisibleItem;
        // lastVisible is one past the last visible position: first 3 with count 5 gives 8.
        this.activity.lastVisible = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // activity.scrollState holds the state only while this runs. It is reset to -1 once the
        // idle pass ends.
        activity.scrollState = scrollState;
        if (activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            if (activity.searchEditText.getText().toString().equals(""))
            {
                // Pending requests are dropped before the visible rows are subscribed again.
                EtaManager.getInstance().clearRequests();
                for (int i = this.firstVisibleItem; i < (this.firstVisibleItem + this.visibleItemCount); i++)
                {
                    // Maps a position to a stop index as the item click listener does: position 3
                    // gives 2, and position 14 gives 14 - 2 - 1 = 11. The banner at 0 gives -1,
                    // which the bounds check skips.
                    int index = i - 1 - i/9;
                    if (i > 4)
                    {
                        index = i - 2 - (i - 4)/9;
                    }
                    if (index >= 0 && index < activity.displayedStops.size())
                    {
                        // Stops with an empty id are skipped, and the requested flag keeps a stop
                        // from being subscribed twice in one pass.
                        if (!((StopEntry)activity.displayedStops.get(index)).getStopId().equals("") && !((StopEntry)activity.displayedStops.get(index)).isEtaRequested())
                        {
                            ((StopEntry)activity.displayedStops.get(index)).setEtaRequested(true);
                            // Dashes are removed from the stop id before it is passed to
                            // subscribeEta.
                            EtaManager.getInstance().subscribeEta(activity, ((StopEntry)activity.displayedStops.get(index)).getRouteNo(),
                                                                  ((StopEntry)activity.displayedStops.get(index)).getBound(),
                                                                  ((StopEntry)activity.displayedStops.get(index)).getStopId().replace("-", ""),
                                                                  ((StopEntry)activity.displayedStops.get(index)).getSeq());
                        }
                    }
                }
                for (int p = 0; p < activity.displayedStops.size(); p++)
                {
                    // The first visible stop index is found the same way. Stops from it through
                    // visibleItemCount further have their requested flag cleared, ready for the
                    // next pass, and every other stop loses its ETA data.
                    int index = this.firstVisibleItem - 1 - this.firstVisibleItem/9;
                    if (this.firstVisibleItem > 4)
                    {
                        index = this.firstVisibleItem - 2 - (this.firstVisibleItem - 4)/9;
                    }
                    if (p >= index && p <= index + this.visibleItemCount)
                    {
                        ((StopEntry)activity.displayedStops.get(p)).setEtaRequested(false);
                    }
                    else
                    {
                        ((StopEntry)activity.displayedStops.get(p)).setEtaData(null);
                    }
                }
                activity.scrollState = -1;
                // The rows are redrawn so that cleared ETA data disappears from view.
                activity.mainList.invalidateViews();
            }
            else
            {
                EtaManager.getInstance().clearRequests();
                // The filtered list is shown through the same adapter, with the same banner and ad
                // rows, so positions map to indices as above.
                for (int i = this.firstVisibleItem; i < (this.firstVisibleItem + this.visibleItemCount); i++)
                {
                    int index = i - 1 - i/9;
                    if (i > 4)
                    {
                        index = i - 2 - (i - 4)/9;
                    }
                    if (index >= 0 && index < activity.filteredStops.size())
                        if (!((StopEntry)activity.filteredStops.get(index)).getStopId().equals("") && !((StopEntry)activity.filteredStops.get(index)).isEtaRequested())
                        {
                            ((StopEntry)activity.filteredStops.get(index)).setEtaRequested(true);
                            EtaManager.getInstance().subscribeEta(activity, ((StopEntry)activity.filteredStops.get(index)).getRouteNo(),
                                                                  ((StopEntry)activity.filteredStops.get(index)).getBound(),
                                                                  ((StopEntry)activity.filteredStops.get(index)).getStopId().replace("-", ""),
                                                                  ((StopEntry)activity.filteredStops.get(index)).getSeq());
                        }
                }

                // Here the first visible stop index is computed once, outside the loop, with the
                // same mapping.
                int first = this.firstVisibleItem - 1 - this.firstVisibleItem/9;
                if (this.firstVisibleItem > 4)
                {
                    first = this.firstVisibleItem - 2 - (this.firstVisibleItem - 4)/9;
                }
                for (int p = 0; p < activity.filteredStops.size(); p++)
                {
                    if (p >= first && p <= (first + this.visibleItemCount))
                    {
                        ((StopEntry)activity.filteredStops.get(p)).setEtaRequested(false);
                    }
                    else
                    {
                        ((StopEntry)activity.filteredStops.get(p)).setEtaData(null);
                    }
                }
                activity.scrollState = -1;
                activity.mainList.invalidateViews();
            }
        }
    }
}
