/*
 * Exercises the point-to-point tab: the start point filled from a location, and the list of saved
 * routes with arrival times. Its list adapter mixes stop rows with extra rows that have no route
 * field, and taps on those open nothing. Bookmarks from the "KMBookmark" preferences sort first, a
 * `ReloadThread` redraws rows while the screen shows, and a scroll listener keeps arrival data
 * only for the visible window. Further tests cover the one-time prompt when location goes off, the
 * sequence comparators, and a link that pre-fills start and end. `p2pAtCheungShaWan` is shared
 * with the bookmark test.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.seltevex.eta.StopEntry;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J8 the start point from the location, J11 the saved-route ETA list, and the rules of that list. */
@RunWith(RobolectricTestRunner.class)
public class P2PSearchTest
{
    /** The first tab, after the device reports a location near Cheung Sha Wan stop CS01 (routes 2/1 and 2/2). */
    static P2PSearchActivity p2pAtCheungShaWan(MainHomeActivity home)
    {
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        // on a first launch the saved routes come from the arrival-time feed; the location follows
        waitUntil("the saved routes", () -> p2p.mainList.getAdapter() != null && p2p.displayedStops.size() > 0);
        LocationManager lm = (LocationManager) p2p.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // These are the coordinates of the Cheung Sha Wan stop CS01 used by the nearby tests.
        here.setLatitude(22.336281);
        here.setLongitude(114.142681);
        here.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated, so the fix is delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        // The fix has been applied once the first entry carries a non-empty stop code.
        waitUntil("the nearby routes", () -> p2p.mainList.getAdapter() != null && !((StopEntry) p2p.displayedStops.get(0)).getStopCode().equals(""));
        return p2p;
    }

    /** The row the list shows at a position, as its adapter draws it. */
    static View row(P2PSearchActivity p2p, int position)
    {
        // Passing a null convertView makes the adapter build a new row, so rows can be read even
        // when off screen.
        return p2p.mainList.getAdapter().getView(position, null, p2p.mainList);
    }

    static String field(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void locationFillsTheStartAndTheSavedRoutesShowTheirEtaBookmarksFirst()
    {
        MainHomeActivity home = launchToMain(true);
        // a bookmark as the route screens write it: route 2 towards Tsim Sha Tsui, first stop
        home.getSharedPreferences("KMBookmark", Context.MODE_PRIVATE).edit().putInt("KMBlength", 1)
                .putString("route_key0", "2").putString("bound_key0", "2").putString("stop_key0", "CS01").putString("seq_key0", "0").commit();
        P2PSearchActivity p2p = p2pAtCheungShaWan(home);

        assertEquals("Sham Shui Po\nCheung Sha Wan", ((TextView) p2p.findViewById(R.id.start_textView)).getText().toString());

        // nearby: route 2 both ways at CS01, the bookmarked one first; then the other saved routes without a stop
        StopEntry first = (StopEntry) p2p.displayedStops.get(0), second = (StopEntry) p2p.displayedStops.get(1);
        // Both bounds of route 2 are at CS01; the bookmarked bound 2 sorts before bound 1.
        assertEquals("2/2/CS01/true", first.getRouteNo() + "/" + first.getBound() + "/" + first.getStopCode() + "/" + first.isBookmarked());
        assertEquals("2/1/CS01/false", second.getRouteNo() + "/" + second.getBound() + "/" + second.getStopCode() + "/" + second.isBookmarked());
        assertEquals("", ((StopEntry) p2p.displayedStops.get(2)).getStopCode());
        // Row 1 is the first stop row and shows the bound's destination, because row 0 is not a
        // stop.
        assertEquals("Tsim Sha Tsui", field(row(p2p, 1), R.id.stopname));
        assertEquals(View.VISIBLE, row(p2p, 1).findViewById(R.id.bookmark).getVisibility());

        // the arrival times of the replacement server reach both rows as minutes
        waitUntil("the arrival times", () -> !field(row(p2p, 1), R.id.e_min).equals("--") && !field(row(p2p, 2), R.id.e_min).equals("--"));
        // A time shows as a number of minutes or as the app's "arriving" or "arriving/departing"
        // strings.
        assertTrue(field(row(p2p, 1), R.id.e_min).matches("\\d+|" + p2p.getString(R.string.arr) + "|" + p2p.getString(R.string.arrdep)));

        // route-number filter: the search button shows the box, "6" keeps 60X and 68X, cancel restores
        p2p.searchButton.performClick();
        assertEquals(View.VISIBLE, p2p.searchEditText.getVisibility());
        p2p.searchEditText.setText("6");
        StringBuilder routes = new StringBuilder();
        for (Object e : p2p.filteredStops) routes.append(((StopEntry) e).getRouteNo()).append(' ');
        assertEquals("60X 60X 68X 68X ", routes.toString());
        // Row 1 is the first filtered stop, 60X.
        assertEquals("60X", field(row(p2p, 1), R.id.e_route));
        p2p.cancelButton.performClick();
        // Besides the stops the adapter holds 2 rows plus one for every 8 stops past the fourth,
        // by integer division; for example 14 stops give 14 + 2 + 10/8 = 17 rows.
        assertEquals(p2p.displayedStops.size() + 2 + (p2p.displayedStops.size() - 4) / 8, p2p.mainList.getAdapter().getCount());

        // the 30 s redraw: the reload thread runs while the screen shows, and each pass redraws the rows
        ReloadThread reload = null;
        // The reload thread is found among all live threads by its type and by the activity it
        // belongs to.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof ReloadThread && t.isAlive() && ((ReloadThread) t).activity == p2p) reload = (ReloadThread) t;
        assertNotNull("the redraw thread runs", reload);
        // Pending arrival requests are cleared before `setEtaData` puts in the value 12 by hand.
        com.seltevex.eta.EtaManager.getInstance().clearRequests();
        frames();
        first.setEtaData(new JSONArray().put(eta(12)));
        frames();
        // Setting the data alone does not redraw; the row changes only once the reload thread
        // runs.
        assertNotEquals("12", field(p2p.mainList.getChildAt(1), R.id.e_min));
        reload.interrupt(); // ends the current 30 s wait now
        waitUntil("the redraw", () -> frames() && field(p2p.mainList.getChildAt(1), R.id.e_min).equals("12"));

        // a tap opens the route
        p2p.mainList.performItemClick(p2p.mainList.getChildAt(1), 1, 1);
        P2PResultActivityGroup route = follow(p2p, P2PResultActivityGroup.class);
        assertEquals("2", route.getIntent().getStringExtra("routeno"));
        assertEquals("2", route.getIntent().getStringExtra("bound"));
        assertEquals("the row's stop is handed on for the arrival-time popup", "0", com.seltevex.kmb.mobile.engine.RouteSelection.nearestSeq);
    }

    /** An arrival in the given minutes, in the server's form. */
    static JSONObject eta(int minutes)
    {
        try
        {
            // The server's times are formatted in GMT+8, so the result does not depend on the
            // machine's time zone.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // The `60000L` literal makes the product a long.
            Date at = new Date(System.currentTimeMillis() + minutes * 60000L);
            // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are "HH:mm"; "ex" is the full time one
            // minute after the arrival.
            return new JSONObject().put("t", f.format(at).substring(11, 16)).put("ex", f.format(new Date(at.getTime() + 60000L)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void locationOffAsksOnceToOpenTheSettings()
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        LocationManager lm = (LocationManager) p2p.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Enabling and then disabling the provider gives the screen a change to react to, which
        // raises the prompt.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AlertDialog d = dialog();
        assertEquals(p2p.getString(R.string.openGPS), shadowOf(d).getMessage().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the location settings", () -> {
            Intent i = shadowOf(p2p).getNextStartedActivity();
            return i != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction());
        });

        // answered once: switching location off again asks no more
        ShadowDialog.reset();
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Runs the work posted by the provider change before checking that no prompt appeared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void listTapsSkipExactlyTheAdRowsOfTheAdapterAndTheScrollKeepsTheVisibleWindow() throws Exception
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = p2pAtCheungShaWan(home);
        ListAdapter adapter = p2p.mainList.getAdapter();
        // More than 14 rows means the list reaches past the second non-stop row.
        assertTrue("rows up to the second ad row", adapter.getCount() > 14);
        int stopRows = 0;
        for (int position = 0; position < adapter.getCount(); position++)
        {
            View row = row(p2p, position);
            p2p.mainList.performItemClick(row, position, position);
            Intent opened = shadowOf(p2p).getNextStartedActivity();
            // Non-stop rows have no route field; tapping them must start nothing.
            if (row.findViewById(R.id.e_route) == null)
            {
                assertNull("ad row " + position + " opens nothing", opened);
                continue;
            }
            stopRows++;
            assertNotNull("stop row " + position + " opens its route", opened);
            // the route opened is the one the row shows: same number and same destination
            String route = opened.getStringExtra("routeno"), bound = opened.getStringExtra("bound");
            assertEquals(field(row, R.id.e_route), route);
            String destination = null;
            for (Object e : p2p.displayedStops)
                if (((StopEntry) e).getRouteNo().equals(route) && ((StopEntry) e).getBound().equals(bound)) destination = ((StopEntry) e).getStopName();
            assertEquals("row " + position, field(row, R.id.stopname), destination);
        }
        // Every stop has exactly one row.
        assertEquals(p2p.displayedStops.size(), stopRows);

        // scrolled to rows 5-9 (stops 3-7) and at rest: those keep their arrival times, the rows above lose them
        for (Object e : p2p.displayedStops) ((StopEntry) e).setEtaData(new JSONArray().put(eta(5)));
        P2PSearchScrollListener scroll = new P2PSearchScrollListener(p2p);
        // The window starts at row 5 and spans five rows; the two non-stop rows above it make
        // these stops 3 to 7.
        scroll.onScroll(p2p.mainList, 5, 5, adapter.getCount());
        scroll.onScrollStateChanged(p2p.mainList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Stops 0 to 2 lie above the window and 11 below, so their arrival data is dropped when
        // scrolling stops.
        for (int i = 0; i < 3; i++) assertNull("stop " + i + " above the window", ((StopEntry) p2p.displayedStops.get(i)).getEta());
        for (int i = 3; i <= 7; i++) assertNotNull("stop " + i + " on screen", ((StopEntry) p2p.displayedStops.get(i)).getEta());
        assertNull("stop 11 below the window", ((StopEntry) p2p.displayedStops.get(11)).getEta());
    }

    @Test
    public void equalStopSequencesCompareAsEqualInBothSeqComparators()
    {
        // the nearby tab's and this tab's sort of a stop's sequence list ("0,3,3")
        assertEquals(0, new NumericStringComparator(null).compare("3", "3"));
        // Sequences compare by number: "3" is less than "10", which plain string order would
        // reverse.
        assertEquals(0, new P2PNumericStringComparator().compare("3", "3"));
        assertEquals(-1, new P2PNumericStringComparator().compare("3", "10"));
    }

    @Test
    public void aLinkWithTwoPointsSplitOnTwoBarsFillsStartAndEnd()
    {
        launchToMain(true);
        // Start and end are split on "||"; each is district, area and code, and the start adds
        // longitude 114.1694 and latitude 22.3193.
        Intent link = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainHomeActivity.class)
                .putExtra("p2p", "Yau Tsim Mong,Mong Kok,MK,114.1694,22.3193||Sha Tin,Sha Tin,ST");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, link).setup().get();
        waitUntil("the first tab", () -> tab(home, "Module1") != null);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        assertEquals("Yau Tsim Mong\nMong Kok", ((TextView) p2p.findViewById(R.id.start_textView)).getText().toString());
        assertEquals("Sha Tin\nSha Tin", ((TextView) p2p.findViewById(R.id.end_textView)).getText().toString());
        Intent search = AreaSelectTest.search(p2p);
        assertEquals("MK", search.getStringExtra("startPoint"));
        assertEquals("ST", search.getStringExtra("endPoint"));
        // 22.3193 degrees is 22319300 microdegrees; the longitude check allows 1 for
        // floating-point rounding of 114.1694 × 1e6.
        assertEquals(22319300, search.getIntExtra("map_refine_start_search_latitude_e6", 0));
        assertEquals(114169400, search.getIntExtra("map_refine_start_search_longitude_e6", 0), 1);
    }
}
