/*
 * Checks the route-number tab, where typed prefixes and filter buttons narrow the list of routes
 * loaded from the database. The list is read back through the adapter's "busNo" values, one per
 * route bound, so each route appears twice. Filter buttons toggle: a second press clears a filter,
 * and a typed prefix survives filter changes. A tap opens the route group and sets the shared
 * static route selection.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.RouteSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: the route-number tab, its prefix and filters, and a tap that opens the route. */
@RunWith(RobolectricTestRunner.class)
public class NumberSearchTest
{
    @Test
    public void prefixAndFiltersNarrowTheRoutesAndATapOpensTheRouteAndBound()
    {
        // The favourites filter relies on the "kmbetaliat" list saved by the point-to-point tab,
        // so the test waits for it before opening tab 2.
        MainHomeActivity home = launchToMain(true);
        // the point-to-point tab saves the routes that have arrival times: the favourites filter
        waitUntil("the arrival-time routes", () -> !home.getSharedPreferences("KMB", Context.MODE_PRIVATE).getString("kmbetaliat", "").isEmpty());
        home.onClick(home.tabButton2);
        NumberSearchActivity numbers = (NumberSearchActivity) tab(home, "Module2");
        ListView list = numbers.findViewById(R.id.searchNumberListView);
        EditText field = numbers.findViewById(R.id.search_NumberText);
        // a filter pressed while the routes still load is ignored
        numbers.airportBtnPress(null);
        // Fourteen rows are seven route numbers in two bounds each.
        waitUntil("the routes from the database", () -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
        assertEquals(Arrays.asList("2", "2", "5C", "5C", "60X", "60X", "68X", "68X", "81", "81", "A21", "A21", "N21", "N21"), routes(list));

        field.setText("6");
        // The prefix "6" keeps both bounds of 60X and 68X and nothing else.
        assertEquals(Arrays.asList("60X", "60X", "68X", "68X"), routes(list));
        field.setText("");
        numbers.airportBtnPress(null);
        // The airport filter keeps A21 and N21 only.
        assertEquals(Arrays.asList("A21", "A21", "N21", "N21"), routes(list));
        // the filter stays while typing, and a lower-case prefix matches
        field.setText("n");
        assertEquals(Arrays.asList("N21", "N21"), routes(list));
        // pressed again, the filter goes and the prefix stays
        numbers.airportBtnPress(null);
        assertEquals(Arrays.asList("N21", "N21"), routes(list));
        field.setText("");
        numbers.specialBtnPress(null);
        // Each filter button replaces the one before: the special filter leaves 5C, and the
        // overnight filter leaves N21.
        assertEquals(Arrays.asList("5C", "5C"), routes(list));
        numbers.overnightBtnPress(null);
        assertEquals(Arrays.asList("N21", "N21"), routes(list));
        numbers.raceBtnPress(null);
        // The race filter drops both N21 rows, leaving 12; pressed again it clears, and all 14
        // return.
        assertEquals(12, routes(list).size());
        assertFalse(routes(list).contains("N21"));
        numbers.raceBtnPress(null);
        assertEquals(14, routes(list).size());

        field.setText("8");
        // The prefix "8" leaves the two 81 rows (68X does not start with 8), so position 1 is 81
        // bound 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        P2PResultActivityGroup group = follow(numbers, P2PResultActivityGroup.class);
        Intent opened = group.getIntent();
        assertEquals("81", opened.getStringExtra("routeno"));
        assertEquals("2", opened.getStringExtra("bound"));
        // The tap also writes the route and bound into `RouteSelection`'s static fields, which
        // other screens read.
        assertEquals("81", RouteSelection.routeNo);
        assertEquals("2", RouteSelection.bound);
    }

    /**
     * Reads every adapter item, not just the drawn children, so rows scrolled out of view count
     * too.
     */
    private static List<String> routes(ListView list)
    {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) ((HashMap) list.getAdapter().getItem(i)).get("busNo"));
        return out;
    }
}
