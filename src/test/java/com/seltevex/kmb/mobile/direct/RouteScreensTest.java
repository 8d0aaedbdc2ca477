package com.seltevex.kmb.mobile.direct;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.NumberSearchActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17-J21, J23-J24: a route opened from the route-number tab, its four tabs and its stops. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest
{
    /** The device stands at Cheung Sha Wan Plaza (CS01), the last stop of route 2 towards Cheung Sha Wan. */
    static MainHomeActivity launchAtCheungShaWan()
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.336281);
        here.setLongitude(114.142681);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        return launchToMain(true);
    }

    /** Opens a route from the route-number tab: the row-th route whose number starts with prefix. */
    static P2PResultActivityGroup openRoute(MainHomeActivity home, String prefix, int row)
    {
        home.onClick(home.tabButton2);
        NumberSearchActivity numbers = (NumberSearchActivity) tab(home, "Module2");
        ListView routes = numbers.findViewById(R.id.searchNumberListView);
        waitUntil("the routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        ((EditText) numbers.findViewById(R.id.search_NumberText)).setText(prefix);
        routes.performItemClick(null, row, row);
        return follow(numbers, P2PResultActivityGroup.class);
    }

    static ResultListActivity stopList(P2PResultActivityGroup group)
    {
        return (ResultListActivity) group.getLocalActivityManager().getActivity("Module5");
    }

    static View row(ResultListActivity list, int position)
    {
        return list.listView.getChildAt(position - list.listView.getFirstVisiblePosition());
    }

    @Test
    public void stopListShowsFaresTheNearestStopWithItsArrivalTimePromosAndTheNoticeButton()
    {
        P2PResultActivityGroup group = openRoute(launchAtCheungShaWan(), "2", 0);
        ResultListActivity list = stopList(group);
        assertEquals("2 to Cheung Sha Wan Plaza", ((TextView) list.findViewById(R.id.BusNoLabel)).getText().toString());
        waitUntil("the arrival time of the nearest stop", () -> list.etaText.matches("\\d+|Arr"));
        waitUntil("the promotion thumbnails", () -> row(list, 3) != null && row(list, 3).findViewById(R.id.arrow).getBackground() instanceof BitmapDrawable);
        waitUntil("the notice button", () -> list.noticeButton.getVisibility() == View.VISIBLE);

        assertEquals(6, list.listView.getAdapter().getCount() - 1);
        assertEquals("Star Ferry\nA/C:$4.9  Non-A/C:$4.9\n", text(row(list, 0).findViewById(R.id.relativeLayout_RLI)).replace("Alert\n", ""));
        // the nearest stop (CS01) is highlighted with its arrival time, the others are plain
        View nearest = row(list, 5);
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.etatext_ly).getVisibility());
        assertEquals(list.etaText, ((TextView) nearest.findViewById(R.id.etatext)).getText().toString());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.etatext_ly).getVisibility());
        assertEquals("CS01", list.stopCode);
        assertTrue(ReplacementServer.requests.toString(), ReplacementServer.requests.toString().contains("stop=CS01&stop_seq=5"));
        // stops with a promotion (TS01, MK01) show its thumbnail
        assertTrue(row(list, 0).findViewById(R.id.arrow).getBackground() instanceof BitmapDrawable);
        assertFalse(row(list, 1).findViewById(R.id.arrow).getBackground() instanceof BitmapDrawable);
    }
}
