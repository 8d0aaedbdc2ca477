package com.seltevex.kmb.mobile.direct;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.holder.ArrivalRowHolder;
import com.seltevex.kmb.mobile.holder.BusStopHolder;
import com.seltevex.stubs.ReplacementServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9: direct routes between two picked areas, then the route they open; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest
{
    /** Picks the start or end area as the area picker hands it back to the point-to-point tab. */
    public static void pickArea(P2PSearchActivity p2p, boolean start, String area, String id)
    {
        if (start) p2p.startBtnPress(null); else p2p.endBtnPress(null);
        Intent asked = shadowOf(p2p).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.putExtra("district", "Kowloon");
        picked.putExtra("area", area);
        picked.putExtra("id", id);
        shadowOf(p2p).receiveResult(asked, start ? 0 : 1, picked);
    }

    /** Route, stop count and fare of each row, and whether it carries the star. */
    private static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            BusStopHolder row = (BusStopHolder) adapter.getView(i, null, list).getTag();
            int icon = shadowOf(row.getIconView().getDrawable()).getCreatedFromResId();
            rows.add(row.getBusStopLabel().getText() + " " + row.getBusStopViaLabel().getText() + " "
                    + row.getBusPriceLabel().getText() + (icon == R.drawable.star ? " *" : ""));
        }
        return rows;
    }

    @Test
    public void areasJoinedByDirectRoutesGiveTheSortedStarredListAndATapOpensTheRouteWithItsGetOnAndOffStops()
    {
        MainHomeActivity home = launchToMain(true);
        ReplacementServer.clearLogs();
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        pickArea(p2p, true, "Tsim Sha Tsui", "TST");
        pickArea(p2p, false, "Mong Kok", "MK");
        p2p.searchBtnPress(null);
        SearchResultActivity result = follow(p2p, SearchResultActivity.class);
        waitUntil("the featured routes", () -> result.favouriteRoutes.size() > 0);
        assertEquals(1, ReplacementServer.requests("getroutead").size());
        assertTrue(ReplacementServer.requests("getroutead").get(0).endsWith("route_bound=2,1;N21,2;A21,2"));

        // The cheapest, then the fewest stops, then the rest by stops and fare; the server features 2 and A21.
        ListView list = result.findViewById(R.id.resultListView);
        assertEquals(Arrays.asList("2 4 $4.9 *", "N21 3 $23.0", "A21 3 $33.0 *"), rows(list));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        P2PResultActivityGroup group = follow(result, P2PResultActivityGroup.class);
        assertEquals("2", RouteSelection.routeNo);
        assertEquals("1", RouteSelection.bound);
        ResultListActivity stops = (ResultListActivity) group.getLocalActivityManager().getActivity("Module5");
        assertTrue(stops.shortListMode);
        ListView stopList = stops.findViewById(R.id.resultListView);
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < stops.shortStopList.size(); i++)
        {
            ArrivalRowHolder row = (ArrivalRowHolder) stopList.getAdapter().getView(i, null, stopList).getTag();
            int icon = shadowOf(row.getStationIcon().getBackground()).getCreatedFromResId();
            marks.add(row.getStationNameLabel().getText() + (icon == R.drawable.search_geton2 ? " on" : icon == R.drawable.search_getoff2 ? " off" : ""));
        }
        assertEquals(Arrays.asList("Star Ferry on", "Mong Kok Station off"), marks);
    }

    /** The routes the screen lists for Lai Chi Kok to TST with these extras, as the search button sends them. */
    private static List<Object> listed(int startLatE6, int startLngE6, int endLatE6, int endLngE6, String endStop)
    {
        Intent intent = new Intent().putExtra("startPoint", "LCK").putExtra("endPoint", "TST").putExtra("endStopcode", endStop)
                .putExtra("map_refine_start_search_latitude_e6", startLatE6).putExtra("map_refine_start_search_longitude_e6", startLngE6)
                .putExtra("map_refine_end_search_latitude_e6", endLatE6).putExtra("map_refine_end_search_longitude_e6", endLngE6);
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        List<Object> routes = new ArrayList<>();
        for (Object r : result.results) routes.add(((HashMap) r).get("route_no"));
        return routes;
    }

    @Test
    public void aPointKeepsOnlyRoutesWithAStopInItsAreaCloserThan250MetresAndWithNoneAllRoutesStay()
    {
        launchToMain(true);
        // Both routes stop at Lai Chi Kok (22.337200, 114.148000) and Star Ferry; only N21 goes on to Nathan Road
        // Middle (22.299000, 114.172000), 560 m from Star Ferry. N21, the cheaper at equal stops, fills both top rows.
        assertEquals(Arrays.asList("N21", "N21"), listed(0, 0, 22301167, 114172000, null));               // 240 m north of it
        assertEquals(Arrays.asList("N21", "N21", "A21"), listed(0, 0, 22301347, 114172000, null));        // 260 m: none near
        // A picked stop stands in for a side with no point.
        assertEquals(Arrays.asList("N21", "N21"), listed(0, 0, 0, 0, "TS02"));
        // With both points a route needs a near stop at each end.
        assertEquals(Arrays.asList("N21", "N21"), listed(22339367, 114148000, 22299000, 114172000, null));
        assertEquals(Arrays.asList("N21", "N21", "A21"), listed(22339547, 114148000, 22299000, 114172000, null));
    }

    @Test
    public void faresAndStopCountsCompareByValueAscending()
    {
        HashMap a = new HashMap(), b = new HashMap();
        a.put("fare", Double.valueOf(23.0));
        a.put("count", Integer.valueOf(300));
        b.put("fare", Double.valueOf(23.0));
        b.put("count", Integer.valueOf(300));
        FareComparator fares = new FareComparator(null);
        CountComparator counts = new CountComparator(null);
        assertEquals(0, fares.compare(a, b));
        assertEquals(0, counts.compare(a, b));
        b.put("fare", Double.valueOf(4.9));
        b.put("count", Integer.valueOf(4));
        assertEquals(1, fares.compare(a, b));
        assertEquals(-1, fares.compare(b, a));
        assertEquals(1, counts.compare(a, b));
        assertEquals(-1, counts.compare(b, a));
    }
}
