/*
 * Robolectric tests that drive the route screens through the statically imported driver helpers.
 * Each test starts the home screen with no known position. It opens route 2 (or 5C or 68X) either
 * from the route-number tab or from the point-to-point results screen. It then takes the tab
 * activities out of the route group's local activity manager and checks their views, the requests
 * logged by ReplacementServer, and the "KMBookmark" preferences. The tests share process-wide
 * state: the LbsManager and EtaManager singletons, the DatabaseHelper instance and the static
 * RouteSelection fields. Tests that change the database or the ETA clock put them back in a
 * finally block.
 */
package com.seltevex.kmb.mobile.direct;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequest;
import com.seltevex.eta.EtaRequestType;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.MapfullActivity;
import com.seltevex.kmb.mobile.MoviePlayerActivity;
import com.seltevex.kmb.mobile.NumberSearchActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.PassengerNoticeActivity;
import com.seltevex.kmb.mobile.PassengerNoticeListActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.RoutePromoActivity;
import com.seltevex.kmb.mobile.RoutePromoMapActivity;
import com.seltevex.kmb.mobile.StreetfullActivity;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.TimetableUpdater;
import com.seltevex.kmb.mobile.lbs.LbsManager;
import com.seltevex.stubs.ReplacementServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * J17-J25: a route opened as the app opens one (from the route-number tab, or from the direct
 * results of a point-to-point search), its four tabs, the stop detail, bookmarks, passenger
 * notices, stop promotions and the older stop-detail tabs; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest
{
    /** Stops of route 2 (towards Cheung Sha Wan) as the database places them. */
    static final double[] MONG_KOK = {22.3193, 114.1694}, CHEUNG_SHA_WAN = {22.336, 114.1425};

    /** An arrival time as a row of the list shows it, and as the popup and the stop detail word it. */
    static final String ETA_ROW = "\\d+|Arriving(/\nDeparting)?", ETA_TEXT = "\\d+ mins?|Arriving(/Departing)?";

    /** The device stands at Cheung Sha Wan Plaza (CS01), the last stop of route 2 towards Cheung Sha Wan. */
    static MainHomeActivity launchAtCheungShaWan()
    {
        // a new app process knows no position yet (the tests of this class share one)
        LbsManager.getInstance().setLatitude(null);
        LbsManager.getInstance().setLongitude(null);
        // The network provider is switched on so that the position later simulated through that
        // provider reaches the listeners the screens register.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The route helpers below all start from the home screen this returns.
        return launchToMain(true);
    }

    /** Opens a route from the route-number tab: the row-th route whose number starts with prefix. */
    static P2PResultActivityGroup openRoute(MainHomeActivity home, String prefix, int row)
    {
        // Switches the home screen to the route-number tab, whose activity the group registers
        // under the tag "Module2".
        home.onClick(home.tabButton2);
        NumberSearchActivity numbers = (NumberSearchActivity) tab(home, "Module2");
        ListView routes = numbers.findViewById(R.id.searchNumberListView);
        // Typing the prefix before the adapter is filled would leave no row at the requested
        // position, so the test waits for at least one route first.
        waitUntil("the routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        ((EditText) numbers.findViewById(R.id.search_NumberText)).setText(prefix);
        // The row index is passed as both position and id, with no view.
        routes.performItemClick(null, row, row);
        // Returns the route screen that the tap started, as the driver's follow finds it.
        return follow(numbers, P2PResultActivityGroup.class);
    }

    /**
     * Opens route 2 the way a point-to-point search from Mong Kok to Cheung Sha Wan does, both
     * points picked on the map: the direct results screen with the search button's extras, then
     * a tap on its first row.
     */
    static P2PResultActivityGroup openFromMongKokToCheungShaWan(MainHomeActivity home)
    {
        // Coordinates go in as micro-degrees truncated to int; for example, 22.3193 becomes about
        // 22319300. Both points therefore count as picked on the map, as the search button would
        // hand them on.
        Intent search = new Intent(home, SearchResultActivity.class).putExtra("startPoint", "MK").putExtra("endPoint", "CSW")
                .putExtra("map_refine_start_search_latitude_e6", (int) (MONG_KOK[0] * 1e6)).putExtra("map_refine_start_search_longitude_e6", (int) (MONG_KOK[1] * 1e6))
                .putExtra("map_refine_end_search_latitude_e6", (int) (CHEUNG_SHA_WAN[0] * 1e6)).putExtra("map_refine_end_search_longitude_e6", (int) (CHEUNG_SHA_WAN[1] * 1e6));
        // setup() runs the whole create, start and resume sequence, so the result list exists
        // before the tap on row 0.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        ((ListView) results.findViewById(R.id.resultListView)).performItemClick(null, 0, 0);
        return follow(results, P2PResultActivityGroup.class);
    }

    /** The device reports its fix at Cheung Sha Wan to the listeners registered now. */
    static void standAtCheungShaWan()
    {
        // This position lies a few metres from the CHEUNG_SHA_WAN constant, close enough that CS01
        // is the nearest stop.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.336281);
        here.setLongitude(114.142681);
        // simulateLocation only reaches listeners already registered, so callers must open the
        // list before calling this.
        shadowOf(locationManager()).simulateLocation(here);
    }

    /**
     * The stop list, once the device has reported its fix to the list's location listener and the
     * list has drawn its rows, before any reply is read (a screen draws within a frame, a reply takes longer).
     */
    static ResultListActivity stopList(P2PResultActivityGroup group)
    {
        // "Module5" is the stop list tab inside the route group.
        ResultListActivity list = (ResultListActivity) group.getLocalActivityManager().getActivity("Module5");
        standAtCheungShaWan();
        while (!list.locationReady && !shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        // A ListView creates child views only on layout. Without this measure and layout at 480 by
        // 800, getChildAt would return null for every row.
        list.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.listView.layout(0, 0, 480, 800);
        return list;
    }

    static View row(ResultListActivity list, int position)
    {
        // Converts an adapter position into a child index by subtracting the first visible
        // position. It returns null for a row that is not laid out, which is why the waits check
        // for null first.
        return list.listView.getChildAt(position - list.listView.getFirstVisiblePosition());
    }

    /** The drawable resource a view's background was made from; -1 for a picture loaded at run time. */
    static int drawn(View v)
    {
        // Reads the resource id that Robolectric's drawable shadow recorded when the drawable was
        // created from a resource.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void stopListShowsFaresTheNearestStopWithItsArrivalTimePromosAndTheNoticeButton() throws Exception
    {
        // With prefix "2", row 0 is route 2 towards Cheung Sha Wan Plaza.
        P2PResultActivityGroup group = openRoute(launchAtCheungShaWan(), "2", 0);
        ResultListActivity list = stopList(group);
        assertEquals("2 to Cheung Sha Wan Plaza", ((TextView) list.findViewById(R.id.BusNoLabel)).getText().toString());
        // etaText holds "--" until the first arrival time for the nearest stop has been read.
        waitUntil("the arrival time of the nearest stop", () -> !list.etaText.equals("--"));
        // Row 3 (Mong Kok, seq 3) has a promotion. Its thumbnail counts as loaded once the arrow's
        // background no longer comes from a resource.
        waitUntil("the promotion thumbnails", () -> row(list, 3) != null && drawn(row(list, 3).findViewById(R.id.arrow)) == -1);
        waitUntil("the notice button", () -> list.noticeButton.getVisibility() == View.VISIBLE);

        // The adapter holds one item more than the six stops of the route, so one is subtracted.
        assertEquals(6, list.listView.getAdapter().getCount() - 1);
        // The "Alert\n" label is stripped so the fare text compares equal whether or not that
        // label shows.
        assertEquals("Star Ferry\nA/C:$4.9  Non-A/C:$4.9\n", text(row(list, 0).findViewById(R.id.relativeLayout_RLI)).replace("Alert\n", ""));
        // the nearest stop (CS01) is highlighted with its arrival time, the others are plain
        View nearest = row(list, 5);
        // Row 5 is CS01 with stop seq 5, the stop nearest the simulated position.
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.etatext_ly).getVisibility());
        assertTrue(((TextView) nearest.findViewById(R.id.etatext)).getText().toString().matches(ETA_ROW));
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.etatext_ly).getVisibility());
        // The logged request shows the first query used stop CS01 at sequence 5.
        assertTrue(ReplacementServer.requests("geteta").toString().contains("stop=CS01&stop_seq=5"));
        // stops with a promotion (TS01, MK01) show its thumbnail
        assertEquals(-1, drawn(row(list, 0).findViewById(R.id.arrow)));
        // Row 1 has no promotion, so its arrow keeps the arrow2 resource.
        assertEquals(R.drawable.arrow2, drawn(row(list, 1).findViewById(R.id.arrow)));

        // a minute later the device is at Mong Kok (MK01, seq 3): the 15 s refresh shows Mong Kok's time, not the first stop's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location mongKok = new Location(LocationManager.NETWORK_PROVIDER);
        mongKok.setLatitude(MONG_KOK[0]);
        mongKok.setLongitude(MONG_KOK[1]);
        // Stamps this position with the current elapsed time; the first position carried no time.
        mongKok.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(mongKok);
        waitUntil("Mong Kok's time asked for", () -> ReplacementServer.requests("geteta").toString().contains("stop=MK01&stop_seq=3"));
        // One 15-second refresh period plus a second of slack.
        long refreshed = System.currentTimeMillis() + 16000;
        // the row shows the minutes as at its last refresh (within 15 s): compare when no minute began since then
        waitUntil("a refresh", () -> System.currentTimeMillis() > refreshed);
        // Waits until the moment 16 s ago falls in the current minute. At 10:30:20, 16 s ago is
        // 10:30:04, the same minute, so the wait passes. At 10:30:10 it is 10:29:54, so the wait
        // goes on. A minute boundary would otherwise shift the shown minutes by one.
        waitUntil("a refresh in this minute", () -> (System.currentTimeMillis() - 16000) / 60000 == System.currentTimeMillis() / 60000);
        // Index 3 is Mong Kok Station, seq 3, the stop nearest the new position.
        assertEquals(3, list.nearestIndex);
        assertEquals("Mong Kok Station", list.etaTitle);
        // The expected text comes from fetching the same geteta query and formatting it with
        // EtaManager's own formatter at the current time. The assertion therefore does not depend
        // on the minutes in the reply.
        assertEquals(EtaManager.getInstance().formatEtaList(new JSONObject(new String(get("http://eta.transit.example/?action=geteta&lang=en&route=2&bound=1&stop=MK01&stop_seq=3")))
                .getJSONArray("response"), System.currentTimeMillis()), list.etaText);
    }

    static byte[] get(String url) throws Exception
    {
        // try-with-resources closes the stream opened on the URL whether or not the read throws.
        try (InputStream in = new URL(url).openStream())
        {
            // Reads the whole response body into memory.
            return in.readAllBytes();
        }
    }

    @Test
    public void aRouteFromThePointToPointSearchListsTheStopsOfItsTwoAreasWithGetOnAndOffMarksAndShowsAllOnRequest()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        // The list is opened as a point-to-point search opens it, so it starts with only the
        // get-on and get-off stops.
        ResultListActivity list = stopList(openFromMongKokToCheungShaWan(home));
        waitUntil("the rows", () -> row(list, 1) != null);
        assertEquals("2", list.routeNo);
        // Two rows remain: Mong Kok Station to get on and the Cheung Sha Wan stop to get off.
        assertEquals(2, list.listView.getAdapter().getCount() - 1);
        View on = row(list, 0), off = row(list, 1);
        assertEquals("Mong Kok Station", ((TextView) on.findViewById(R.id.stationNameLabel)).getText().toString());
        assertEquals(R.drawable.search_geton2, drawn(on.findViewById(R.id.stationIcon)));
        assertEquals(R.drawable.search_getoff2, drawn(off.findViewById(R.id.stationIcon)));

        // The first press expands the list to all six stops of the route.
        list.showAllBtnPress(list.findViewById(R.id.showAllBtn));
        waitUntil("every stop", () -> list.listView.getAdapter().getCount() - 1 == 6);
        // While every stop shows, the button's text offers to go back to the get-on and get-off
        // stops.
        assertEquals(list.getString(R.string.search_showgetonoffbusstop), ((TextView) list.findViewById(R.id.showAllBtnText)).getText().toString());
        // A second press restores the two-row list.
        list.showAllBtnPress(list.findViewById(R.id.showAllBtn));
        assertEquals(2, list.listView.getAdapter().getCount() - 1);
    }

    @Test
    public void routeMapPinsEveryStopAndBothPointsAndItsSeekBarAndGpsBoxMoveTheCamera()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        P2PResultActivityGroup group = openFromMongKokToCheungShaWan(home);
        // btnModule6 switches the group to its map tab, registered as "Module6".
        group.findViewById(R.id.btnModule6).performClick();
        RouteMapActivity map = (RouteMapActivity) group.getLocalActivityManager().getActivity("Module6");
        // center is set once the stops have been placed on the map.
        waitUntil("the stops on the map", () -> map.center != null);

        // Reads the marker list kept by the map object through reflection.
        List<Marker> pins = ReflectionHelpers.getField(map.map, "markers");
        // There are six stop pins, one per stop, then the start point and the end point.
        assertEquals(6 + 2, pins.size());
        // numbered pins, the stops of the two areas in their own colours, then the two points
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(pins.get(0), "icon"), "bitmap"));
        // Stop index 3 (Mong Kok) belongs to the get-on area, and index 5 (CS01) to the get-off
        // area.
        assertEquals(R.drawable.alert_startbusstop, ((HashMap) map.stops.get(3)).get("pin"));
        assertEquals(R.drawable.alert_bluebusstop, ((HashMap) map.stops.get(5)).get("pin"));
        // Pins 6 and 7 come after the six stops: red for the start point, blue for the end point.
        assertEquals(R.drawable.push_pin_red, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(pins.get(6), "icon"), "resourceId"));
        assertEquals(R.drawable.push_pin_blue, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(pins.get(7), "icon"), "resourceId"));
        assertEquals("All 6 stops", ((TextView) map.findViewById(R.id.allstop)).getText().toString());

        SeekBar bar = map.findViewById(R.id.stopbar);
        TextView name = map.findViewById(R.id.stopname);
        // The bar's progress is offset by one from the stop index. Progress 4 selects stops index
        // 3 and labels it "4 Mong Kok Station", zoomed to 16 on that stop.
        bar.setProgress(4);
        assertEquals("4 Mong Kok Station", name.getText().toString());
        assertCamera(map, MONG_KOK[0], MONG_KOK[1], 16);
        // Progress 0 shows the route title and the whole route around center at zoom 11.
        bar.setProgress(0);
        assertEquals("2 to Cheung Sha Wan Plaza", name.getText().toString());
        assertCamera(map, map.center.latitude, map.center.longitude, 11);

        CheckBox gps = map.findViewById(R.id.GPScheckBox);
        standAtCheungShaWan();
        // Runs the pending main-looper tasks so the map screen has taken the simulated position
        // before the box is ticked.
        shadowOf(Looper.getMainLooper()).idle();
        gps.setChecked(true);
        // Ticking the box centres on the device position at zoom 16; unticking it returns to the
        // route view at zoom 11.
        assertCamera(map, 22.336281, 114.142681, 16);
        gps.setChecked(false);
        assertCamera(map, map.center.latitude, map.center.longitude, 11);
    }

    static void assertCamera(RouteMapActivity map, double lat, double lng, float zoom)
    {
        CameraPosition camera = map.map.getCameraPosition();
        // The position is compared within 1e-4 degrees; the zoom must match exactly.
        assertEquals(lat, camera.target.latitude, 1e-4);
        assertEquals(lng, camera.target.longitude, 1e-4);
        assertEquals(zoom, camera.zoom, 0);
    }

    @Test
    public void timetableShowsTheFrequenciesOfEachDayAndThePageAnUpdateLeft()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        P2PResultActivityGroup group = openRoute(home, "2", 0);
        // btnModule7 opens the timetable tab, registered as "Module7".
        group.findViewById(R.id.btnModule7).performClick();
        ResultTimeTableActivity table = (ResultTimeTableActivity) group.getLocalActivityManager().getActivity("Module7");
        assertEquals("2 to Cheung Sha Wan", ((TextView) table.findViewById(R.id.BusNoLabel)).getText().toString());
        assertEquals(View.VISIBLE, table.findViewById(R.id.timeTableScrollView).getVisibility());
        // Each Monday-to-Friday time range sits on its own line, matching the frequency ranges
        // line by line in MF_freqLabel.
        assertEquals("06:00 - 09:30\n09:30 - 23:59", ((TextView) table.findViewById(R.id.MF_timeLabel)).getText().toString());
        assertEquals("6 - 10\n10 - 15", ((TextView) table.findViewById(R.id.MF_freqLabel)).getText().toString());
        assertEquals("12 - 20", ((TextView) table.findViewById(R.id.H_freqLabel)).getText().toString());
        // This route shows the S table and hides the MS table.
        assertEquals(View.VISIBLE, table.findViewById(R.id.S_tableLayout).getVisibility());
        assertEquals("00:00 - 06:00", ((TextView) table.findViewById(R.id.days_timeLabel)).getText().toString());
        assertNotEquals(View.VISIBLE, table.findViewById(R.id.MS_tableLayout).getVisibility());
        // The group is finished so that the second openRoute starts a new one after the update.
        group.finish();

        // the manual update of the point-to-point tab downloads the timetable pages
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        p2p.updateBtnPress(null);
        waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The positive button confirms the download.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // An updater is built only to ask for its data directory. The page name joins route, bound
        // and language: 2_1_en.html.
        File page = new File(new TimetableUpdater(p2p, DatabaseHelper.getInstance(), null).getDataDir() + "2_1_en.html");
        waitUntil("the timetable pages", page::exists);

        group = openRoute(home, "2", 0);
        group.findViewById(R.id.btnModule7).performClick();
        table = (ResultTimeTableActivity) group.getLocalActivityManager().getActivity("Module7");
        WebView web = table.findViewById(R.id.webView);
        // Once a downloaded page exists, the tab shows it in the web view, loaded from that local
        // path.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("file:///" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noticesTabShowsTheRouteSpecialNoteOrThatThereIsNone()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        P2PResultActivityGroup group = openRoute(home, "2", 0);
        // btnModule8 opens the notices tab, registered as "Module8".
        group.findViewById(R.id.btnModule8).performClick();
        ResultNoticesActivity notes = (ResultNoticesActivity) group.getLocalActivityManager().getActivity("Module8");
        // The route's note arrives through loadDataWithBaseURL, so the test reads the data that
        // was handed over.
        assertTrue(shadowOf((WebView) notes.findViewById(R.id.noticeWebView)).getLastLoadDataWithBaseURL().data.contains("After 11 pm the route does not call at Star Ferry"));
        group.finish();

        // With prefix "5", row 0 is 5C towards Tsim Sha Tsui, which has no note, so the web view
        // shows the no_notice string.
        group = openRoute(home, "5", 0);
        group.findViewById(R.id.btnModule8).performClick();
        notes = (ResultNoticesActivity) group.getLocalActivityManager().getActivity("Module8");
        assertEquals("5C to Tsim Sha Tsui", ((TextView) notes.findViewById(R.id.BusNoLabel)).getText().toString());
        assertEquals(notes.getString(R.string.no_notice), shadowOf((WebView) notes.findViewById(R.id.noticeWebView)).getLastLoadDataWithBaseURL().data);

        // without a notice button the ETA mark keeps to the right, and the route label keeps its width
        ResultListActivity stops = stopList(group);
        waitUntil("the ETA mark", () -> stops.findViewById(R.id.btn_eta).getVisibility() == View.VISIBLE);
        // The first child of the content frame is the root of the list screen's layout.
        View header = ((android.view.ViewGroup) stops.findViewById(android.R.id.content)).getChildAt(0);
        header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 480, 800);
        // A positive width shows the route label still has room beside the ETA mark.
        assertTrue(stops.findViewById(R.id.BusNoLabel).getWidth() > 0);
    }

    @Test
    public void aRouteWithNoTerminusRowAndANoteOnlyInChineseOpensItsTimetableAndNoticesTabs()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        // Moves 68X's seq-999 rows to 998, so the route has no terminus row and its label ends
        // with "to " and an empty destination.
        DatabaseHelper.instance.getDatabase().execSQL("UPDATE kmb_routestopfile SET stop_seq = 998 WHERE route_no = '68X' AND stop_seq = 999");
        // The inserted note has only the two Chinese columns, so the English notices tab shows
        // no_notice.
        DatabaseHelper.instance.getDatabase().execSQL("INSERT INTO kmb_specialnote (route, desc_chi, desc_cn) VALUES ('68X', '本線設有行李架。', '本线设有行李架。')");
        try
        {
            P2PResultActivityGroup group = openRoute(home, "68", 0);
            group.findViewById(R.id.btnModule7).performClick();
            assertEquals("68X to ", ((TextView) group.getLocalActivityManager().getActivity("Module7").findViewById(R.id.BusNoLabel)).getText().toString());
            group.findViewById(R.id.btnModule8).performClick();
            ResultNoticesActivity notes = (ResultNoticesActivity) group.getLocalActivityManager().getActivity("Module8");
            assertEquals("68X to ", ((TextView) notes.findViewById(R.id.BusNoLabel)).getText().toString());
            assertEquals(notes.getString(R.string.no_notice), shadowOf((WebView) notes.findViewById(R.id.noticeWebView)).getLastLoadDataWithBaseURL().data);
        }
        finally
        {
            // Both changes are undone in finally because the database instance outlives this test.
            DatabaseHelper.instance.getDatabase().execSQL("UPDATE kmb_routestopfile SET stop_seq = 999 WHERE route_no = '68X' AND stop_seq = 998");
            DatabaseHelper.instance.getDatabase().execSQL("DELETE FROM kmb_specialnote WHERE route = '68X'");
        }
    }

    /** Taps a stop of the list and returns the stop detail screen it opens. */
    static ResultDetailImageActivity openStop(ResultListActivity list, int position)
    {
        // Unlike openRoute, this passes the row's view along with the position and id.
        list.listView.performItemClick(row(list, position), position, position);
        return follow(list, ResultDetailImageActivity.class);
    }

    /** The map of a screen's map fragment (the stand-in keeps its markers and camera). */
    static GoogleMap mapOf(FragmentActivity screen)
    {
        // Reads the private "map" field of the fragment placed at R.id.mapview.
        return ReflectionHelpers.getField(screen.getSupportFragmentManager().findFragmentById(R.id.mapview), "map");
    }

    /** Where a screen's Street View stands, or null before it is placed. */
    static LatLng streetView(FragmentActivity screen)
    {
        Object panorama = ReflectionHelpers.getField(screen.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama), "panorama");
        // Calls the panorama's position method through reflection; it returns null until the
        // panorama is placed.
        return ReflectionHelpers.callInstanceMethod(panorama, "position");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStopNameTooWideForItsLabelShrinksAtALargeFontScale()
    {
        // Font scale 1.3 is set before the screen is opened, so the label starts at the enlarged
        // size.
        RuntimeEnvironment.setFontScale(1.3f);
        // Row 5 is CS01.
        ResultDetailImageActivity stop = openStop(stopList(openRoute(launchAtCheungShaWan(), "2", 0)), 5);
        TextView label = stop.findViewById(R.id.BusNoLabel);
        float before = label.getTextSize();
        View root = stop.getWindow().getDecorView();
        // The window is measured, laid out and drawn at 320 by 480, so any shrinking done in those
        // passes is visible afterwards.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888)));
        // The failure message shows both sizes.
        assertTrue(label.getTextSize() + " < " + before, label.getTextSize() < before);
    }

    @Test
    public void stopDetailListsArrivalTimesAndShowsTheStopOnTheMapInStreetViewAndOnAFullMap()
    {
        P2PResultActivityGroup group = openRoute(launchAtCheungShaWan(), "2", 0);
        ResultListActivity list = stopList(group);
        // Waits until the list has its arrival times and shows its ETA mark, the state it resumes
        // to later.
        waitUntil("the route's arrival times known", () -> list.hasEta && list.findViewById(R.id.btn_eta).getVisibility() == View.VISIBLE);
        // The group is paused as it would be when the detail screen covers it; the resume below
        // checks the list takes up its arrival times again.
        new Instrumentation().callActivityOnPause(group);
        ResultDetailImageActivity stop = openStop(list, 5);
        assertEquals("2 Cheung Sha Wan Plaza", ((TextView) stop.findViewById(R.id.BusNoLabel)).getText().toString());
        ListView etas = stop.findViewById(R.id.etalist);
        // The stop detail lists three arrival times for CS01.
        waitUntil("the arrival times", () -> etas.getAdapter() != null && etas.getAdapter().getCount() == 3);
        assertEquals(stop.getString(R.string.eta_disclaimer_case_2), ((TextView) stop.findViewById(R.id.disclaimer)).getText().toString());
        assertTrue(String.valueOf(etas.getAdapter().getItem(0)), String.valueOf(etas.getAdapter().getItem(0)).matches(ETA_TEXT));

        // The map button shows the map panel and hides the arrival list. The map is centred on the
        // stop with a single marker.
        stop.mapButtonPress(null);
        assertEquals(View.VISIBLE, stop.findViewById(R.id.map_two).getVisibility());
        assertEquals(View.GONE, stop.findViewById(R.id.etalist_layout).getVisibility());
        GoogleMap map = mapOf(stop);
        assertEquals(CHEUNG_SHA_WAN[0], map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, ((List) ReflectionHelpers.getField(map, "markers")).size());

        // The photo button shows the Street View panel, placed at the stop's longitude.
        stop.photoButtonPress(null);
        assertEquals(View.VISIBLE, stop.findViewById(R.id.map_street).getVisibility());
        assertEquals(CHEUNG_SHA_WAN[1], streetView(stop).longitude, 1e-6);

        // Zoom opens the full map screen, which centres on the stop at zoom 15.
        stop.mapzoomPress(null);
        MapfullActivity full = follow(stop, MapfullActivity.class);
        waitUntil("the full map", () -> mapOf(full).getCameraPosition().zoom == 15);
        assertEquals(CHEUNG_SHA_WAN[0], mapOf(full).getCameraPosition().target.latitude, 1e-6);

        // back on the list, the arrival times of its nearest stop go on
        full.finish();
        stop.finish();
        // The request log is cleared so the wait below sees only requests made after the resume.
        ReplacementServer.clearLogs();
        new Instrumentation().callActivityOnResume(group);
        // After the resume, the list is again the listener EtaManager reports to.
        assertSame(list, ReflectionHelpers.getField(EtaManager.getInstance(), "listener"));
        waitUntil("the list's arrival times asked for again", () -> ReplacementServer.requests("geteta").toString().contains("stop=CS01"));
    }

    static String message(AlertDialog d)
    {
        // Reads the dialog's message through Robolectric's dialog shadow.
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void etaPopupShowsTheNextBusesAtTheStopHandedOnAndBookmarksIt()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        // a route opened with a stop handed on, as the point-to-point list's row opens one
        // (commitSelection, then the row's stop seq)
        RouteSelection.selectedRouteNo = "2";
        RouteSelection.selectedBound = "1";
        RouteSelection.commitSelection();
        RouteSelection.nearestSeq = "5";
        // The group is built directly with route and bound extras, as a point-to-point row starts
        // it.
        Intent open = new Intent(home, P2PResultActivityGroup.class).putExtra("routeno", "2").putExtra("bound", "1");
        ResultListActivity list = stopList(Robolectric.buildActivity(P2PResultActivityGroup.class, open).setup().get());
        // Waits until the popup's view exists and its first time line has text.
        waitUntil("the arrival-time popup", () -> list.etaDialog != null && list.etaDialog.getView() != null
                && ((TextView) list.etaDialog.getView().findViewById(R.id.textView1)).length() > 0);
        View popup = list.etaDialog.getView();
        assertEquals("Cheung Sha Wan Plaza", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        for (int id : new int[] {R.id.textView1, R.id.textView2, R.id.textView3})
            assertTrue(((TextView) popup.findViewById(id)).getText().toString().matches(ETA_TEXT));

        // The first press saves the stop as bookmark 0. The second press finds the same route,
        // bound, stop and seq, and says so.
        popup.findViewById(R.id.bookmark).performClick();
        assertEquals(list.getString(R.string.bookmarked), message(dialog()));
        // The bookmark helper joins the six saved fields of slot 0 with single spaces.
        assertEquals("2 1 CS01 5 Cheung Sha Wan Plaza 長沙灣廣場", bookmark(list.getSharedPreferences("KMBookmark", Context.MODE_PRIVATE), 0));
        popup.findViewById(R.id.bookmark).performClick();
        assertEquals(list.getString(R.string.bookmarksame), message(dialog()));

        popup.findViewById(R.id.cancel).performClick();
        // Runs the pending main-looper tasks so the dismissal has completed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.etaDialog.isAdded());
        assertFalse(list.popupShown);

        // the screen opened again and left while its popup shows: the popup's refresh ends with it
        org.robolectric.android.controller.ActivityController<P2PResultActivityGroup> again = Robolectric.buildActivity(P2PResultActivityGroup.class, open).setup();
        ResultListActivity list2 = stopList(again.get());
        waitUntil("the popup again", () -> list2.etaDialog != null && list2.etaDialog.getView() != null);
        again.pause().stop().destroy();
        // Reads the popup's private running flag through reflection once the screen is destroyed.
        assertFalse((Boolean) ReflectionHelpers.getField(list2.etaDialog, "running"));
    }

    /** An arrival time as the server sends it, for a bus at the given clock time (GMT+8). */
    static JSONObject eta(long at, long expires, boolean lowFloor) throws Exception
    {
        SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        clock.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // "t" takes characters 11 to 16 of the formatted stamp, the HH:mm part: 10:40:30 on that
        // day gives "10:40". "ex" keeps the full stamp, "eot" and "ei" are fixed, and "w" is "Y"
        // only for a low-floor bus.
        return new JSONObject().put("t", clock.format(new Date(at)).substring(11, 16)).put("ex", clock.format(new Date(expires)))
                .put("eot", "T").put("ei", "Y").put("w", lowFloor ? "Y" : "N");
    }

    @Test
    public void etaListWordsMinutesArrivingAndDepartingAndDropsExpiredTimes() throws Exception
    {
        // Opens the stop detail of CS01 from row 5.
        ResultDetailImageActivity stop = openStop(stopList(openRoute(launchAtCheungShaWan(), "2", 0)), 5);
        // the clock stands at 10:30:30 in Hong Kong
        long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse("2014-03-03 10:30:30 +0800").getTime();
        long minute = 60000;
        // Shifts EtaManager's clock by the difference, so it reads the current time as 10:30:30.
        // The finally block sets the offset back to 0 because the manager is shared.
        EtaManager.getInstance().setTimeOffset(now - System.currentTimeMillis());
        try
        {
            // The five times, in order, are: +10 min low-floor; −3 min, whose expiry passed two
            // minutes ago; +1 min; now; and −61 min, which still expires a minute from now.
            JSONArray times = new JSONArray().put(eta(now + 10 * minute, now + 11 * minute, true)).put(eta(now - 3 * minute, now - 2 * minute, false))
                    .put(eta(now + minute, now + 2 * minute, false)).put(eta(now, now + minute, false)).put(eta(now - 61 * minute, now + minute, false));
            EtaRequest pushed = new EtaRequest();
            pushed.routeNo = "2";
            pushed.bound = "1";
            pushed.stopId = "CS01";
            pushed.seq = "5";
            // The array is handed straight to the screen as a push result for route 2, bound 1,
            // CS01 seq 5, with no request made.
            stop.onEtaResult(times, EtaRequestType.ETAPUSH, pushed);

            ListView list = stop.findViewById(R.id.etalist);
            String[] shown = new String[list.getAdapter().getCount()];
            // The shown strings are read from the adapter, not from laid-out rows.
            for (int i = 0; i < shown.length; i++) shown[i] = (String) list.getAdapter().getItem(i);
            assertEquals(Arrays.asList("10 mins", "1 min", "Arriving", "Arriving/Departing", " "), Arrays.asList(shown));
            // the low-floor mark of the first bus
            assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageView2).getVisibility());
            assertNotEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imageView2).getVisibility());
        }
        finally
        {
            EtaManager.getInstance().setTimeOffset(0);
        }
    }

    static String bookmark(SharedPreferences saved, int i)
    {
        // Keys are suffixed with the slot index. A missing slot yields six empty strings joined by
        // five spaces.
        return saved.getString("route_key" + i, "") + " " + saved.getString("bound_key" + i, "") + " " + saved.getString("stop_key" + i, "") + " "
                + saved.getString("seq_key" + i, "") + " " + saved.getString("en_key" + i, "") + " " + saved.getString("tc_key" + i, "");
    }

    @Test
    public void bookmarkingAStopTwiceSaysItIsAlreadyThereAndAtTheLimitNothingIsSaved()
    {
        // Opens the stop detail of CS01 from row 5.
        ResultDetailImageActivity stop = openStop(stopList(openRoute(launchAtCheungShaWan(), "2", 0)), 5);
        View button = stop.findViewById(R.id.partc_detailBookmarkBtn);
        SharedPreferences saved = stop.getSharedPreferences("KMBookmark", Context.MODE_PRIVATE);
        button.performClick();
        assertEquals(stop.getString(R.string.bookmarked), message(dialog()));
        assertEquals("2 1 CS01 5 Cheung Sha Wan Plaza 長沙灣廣場", bookmark(saved, 0));
        button.performClick();
        assertEquals(stop.getString(R.string.bookmarksame), message(dialog()));
        // The duplicate press leaves the count at one.
        assertEquals(1, saved.getInt("KMBlength", 0));

        // All slots are cleared, then eight are filled with route 81 at MK01, sequences 0 to 7, so
        // none matches this stop.
        SharedPreferences.Editor full = saved.edit().clear().putInt("KMBlength", 8);
        for (int i = 0; i < 8; i++) full.putString("route_key" + i, "81").putString("bound_key" + i, "1").putString("stop_key" + i, "MK01").putString("seq_key" + i, "" + i);
        full.commit();
        button.performClick();
        assertEquals(stop.getString(R.string.bookmarkmax), message(dialog()));
        // At eight saved bookmarks the press shows bookmarkmax and leaves the count unchanged.
        assertEquals(8, saved.getInt("KMBlength", 0));
    }

    /** The passenger notices of a route and bound, as the notice server answers them. */
    static byte[] notices(String route, String bound) throws Exception
    {
        // Fetches the notice server's English answer for one route and bound, the same bytes the
        // list screen receives as extras.
        return get("http://webservice.example/v2_20111215/api.php?action=getkmb_routebound_passenger_info&routeno=" + route + "&boundno=" + bound + "&lang=en");
    }

    static String pageOf(PassengerNoticeActivity page)
    {
        // Returns the last URL the notice page's web view loaded.
        return shadowOf((WebView) page.findViewById(R.id.webViewPassengerNotice)).getLastLoadedUrl();
    }

    @Test
    public void noticeButtonListsTheRoutesPassengerNoticesAndOpensOneAlsoInTwoSections() throws Exception
    {
        ResultListActivity list = stopList(openRoute(launchAtCheungShaWan(), "2", 0));
        waitUntil("the notice button", () -> list.noticeButton.getVisibility() == View.VISIBLE);
        list.noticeButton.performClick();
        PassengerNoticeListActivity notices = follow(list, PassengerNoticeListActivity.class);
        ListView rows = notices.findViewById(R.id.listViewPassengerNotice);
        // Route 2 has exactly one notice.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Route 2: Star Ferry stop moved during road works", rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        assertEquals("http://webservice.example/notice/N1_en.html", pageOf(follow(notices, PassengerNoticeActivity.class)));

        // an interchange hands on the notices of both its routes: one section each
        Intent both = new Intent(list, PassengerNoticeListActivity.class).putExtra("passenger_notice_listview_single", false)
                .putExtra("passenger_notice_listview1", notices("2", "1")).putExtra("passenger_notice_listview2", notices("81", "1"));
        PassengerNoticeListActivity sections = Robolectric.buildActivity(PassengerNoticeListActivity.class, both).setup().get();
        ListView rows2 = sections.findViewById(R.id.listViewPassengerNotice);
        // Four rows: a route header, then that route's notice, for routes 2 and 81 in turn.
        assertEquals(4, rows2.getAdapter().getCount());
        assertEquals("2\nRoute 2: Star Ferry stop moved during road works\n81\nRoute 81: extra buses on race days\n", text(rows2));
        // a row a scrolled list hands back shows its new position
        assertEquals("Route 81: extra buses on race days\n", text(rows2.getAdapter().getView(3, rows2.getAdapter().getView(0, null, rows2), rows2)));
        // Row 2 is route 81's header; tapping it starts nothing.
        rows2.performItemClick(null, 2, 2);
        assertNull(shadowOf(sections).getNextStartedActivity());
        rows2.performItemClick(null, 3, 3);
        assertEquals("http://webservice.example/notice/N2_en.html", pageOf(follow(sections, PassengerNoticeActivity.class)));
    }

    /** The links of a promotion page, in order. */
    static List<String> links(RoutePromoActivity promo)
    {
        // Captures each href value in page order and unescapes "&amp;" so links compare as the
        // URLs the client receives.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(shadowOf((WebView) promo.findViewById(R.id.adWebView)).getLastLoadDataWithBaseURL().data);
        List<String> out = new ArrayList<String>();
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    /** A tap on a link of the page: the page's web view client decides where it goes. */
    static boolean tap(RoutePromoActivity promo, String link)
    {
        WebView web = promo.findViewById(R.id.adWebView);
        // Calls the client's shouldOverrideUrlLoading directly; true means the client handled the
        // link itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void aStopPromotionOpensItsPageWhoseLinksShowTheMapCallAndOpenRoutesOrATrip()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        ResultListActivity list = stopList(openRoute(home, "2", 0));
        // Row 0 is Star Ferry (TS01); its thumbnail has loaded once the arrow's background no
        // longer comes from a resource.
        waitUntil("the promotion of Star Ferry", () -> row(list, 0) != null && drawn(row(list, 0).findViewById(R.id.arrow)) == -1);
        row(list, 0).findViewById(R.id.arrow).performClick();
        RoutePromoActivity promo = follow(list, RoutePromoActivity.class);
        String page = shadowOf((WebView) promo.findViewById(R.id.adWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Harbour walk at Star Ferry"));
        assertTrue(page, page.contains("src=\"http://webservice.appvendor.example/promo/TS01.png\""));
        // a promotion with a video whose picture's address is relative to the promotions' prefix, as the point-to-point tab hands them on
        Intent relative = new Intent(list, RoutePromoActivity.class).putExtra("title", "Harbour walk").putExtra("content", "").putExtra("video", "TS01.mp4")
                .putExtra("image", "TS01.png").putExtra("urlprefix", "http://webservice.appvendor.example/promo/");
        String page2 = shadowOf((WebView) Robolectric.buildActivity(RoutePromoActivity.class, relative).setup().get().findViewById(R.id.adWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page2, page2.contains("src=\"http://webservice.appvendor.example/promo/TS01.png\""));
        List<String> links = links(promo);
        assertEquals(5, links.size());

        // the picture links the promotion's video; the web view hands it on with its inner "http:" taken as the host
        assertEquals("video://http://webservice.appvendor.example/promo/TS01.mp4", links.get(0));
        // The client must rebuild the full video address from this form, as the player's "url"
        // extra shows below.
        assertTrue(tap(promo, links.get(0).replace("video://http://", "video://http//")));
        MoviePlayerActivity player = follow(promo, MoviePlayerActivity.class);
        assertEquals("http://webservice.appvendor.example/promo/TS01.mp4", player.getIntent().getStringExtra("url"));

        assertTrue(tap(promo, links.get(1)));
        assertTrue(links.get(1).startsWith("map://"));
        RoutePromoMapActivity map = follow(promo, RoutePromoMapActivity.class);
        waitUntil("the map", () -> mapOf(map).getCameraPosition().zoom == 15);
        assertEquals(22.294, mapOf(map).getCameraPosition().target.latitude, 1e-4);

        // A call link first asks with the number as the dialog message; the positive button then
        // starts ACTION_CALL with a tel: URI.
        assertTrue(tap(promo, links.get(4)));
        assertEquals("21234567", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:21234567", call.getDataString());

        assertTrue(tap(promo, links.get(3)));
        assertTrue(promo.isFinishing());
        MainHomeActivity routes = follow(promo, MainHomeActivity.class);
        ListView filtered = tab(routes, "Module2").findViewById(R.id.searchNumberListView);
        // the route-number tab lists just the routes and bounds that call at the stop
        waitUntil("the routes of the stop", () -> filtered.getAdapter() != null && filtered.getAdapter().getCount() == 8);
        assertEquals("2:1,2:2,A21:1,A21:2,N21:1,N21:2,5C:1,5C:2", links.get(3).substring("routes://".length()));

        // A new promotion screen is built from the same intent because the first one is finishing.
        RoutePromoActivity again = Robolectric.buildActivity(RoutePromoActivity.class, promo.getIntent()).setup().get();
        assertTrue(tap(again, links.get(2)));
        MainHomeActivity trip = follow(again, MainHomeActivity.class);
        // the point-to-point tab gets the stop's area as the end of a trip
        assertEquals("Yau Tsim Mong\nTsim Sha Tsui", ((TextView) tab(trip, "Module1").findViewById(R.id.end_textView)).getText().toString());
    }

    @Test
    public void olderStopDetailTabsStartedWithAStopCodeOpenEachTabAndBookmark()
    {
        MainHomeActivity home = launchAtCheungShaWan();
        // This entry starts from a stop code, with route, bound and seq handed on.
        Intent open = new Intent(home, ResultDetailImageTab.class).putExtra("stop_code", "CS01").putExtra("routeno", "2").putExtra("bound", "1").putExtra("seq", "5");
        ResultDetailImageTab detail = Robolectric.buildActivity(ResultDetailImageTab.class, open).setup().get();
        assertEquals("2 Cheung Sha Wan Plaza", ((TextView) detail.findViewById(R.id.BusNoLabel)).getText().toString());
        // each tab opens its screen for the stop, as the tab host starts it
        TabHost tabs = detail.findViewById(android.R.id.tabhost);
        // Each tab's screen is built from the intent its tab spec holds; tabContent also checks
        // that the intent carries CS01.
        MapfullActivity map = Robolectric.buildActivity(MapfullActivity.class, tabContent(tabs, "1")).setup().get();
        waitUntil("the stop on the map", () -> mapOf(map).getCameraPosition().zoom == 15);
        assertEquals(CHEUNG_SHA_WAN[1], mapOf(map).getCameraPosition().target.longitude, 1e-6);

        // After selecting tab 1, its label turns White and tab 0's label Red.
        tabs.setCurrentTab(1);
        assertEquals(detail.getResources().getColor(R.color.White), ((ColorDrawable) detail.tabLabels[1].getBackground()).getColor());
        assertEquals(detail.getResources().getColor(R.color.Red), ((ColorDrawable) detail.tabLabels[0].getBackground()).getColor());
        StreetfullActivity street = Robolectric.buildActivity(StreetfullActivity.class, tabContent(tabs, "2")).setup().get();
        waitUntil("the stop in Street View", () -> streetView(street) != null);
        assertEquals(CHEUNG_SHA_WAN[0], streetView(street).latitude, 1e-6);
        // Tab 3's screen is only built, to check that it starts with the handed-on extras.
        Robolectric.buildActivity(ResultDetailImageTabeta.class, tabContent(tabs, "3")).setup();

        detail.bookmarkBtnPress(null);
        // This screen's dialog message is the literal word "bookmarked", not a string resource.
        assertEquals("bookmarked", message(dialog()));
        assertEquals("CS01", detail.getSharedPreferences("KMBookmark", Context.MODE_PRIVATE).getString("stop_key0", ""));

        // started without a bound or seq, it saves the stop once and then finds it saved
        ResultDetailImageTab bare = Robolectric.buildActivity(ResultDetailImageTab.class, new Intent(home, ResultDetailImageTab.class)
                .putExtra("stop_code", "CS01").putExtra("routeno", "2")).setup().get();
        bare.bookmarkBtnPress(null);
        assertEquals("bookmarked", message(dialog()));
        bare.bookmarkBtnPress(null);
        assertEquals("same bookmarked", message(dialog()));
    }

    static Intent tabContent(TabHost tabs, String tag)
    {
        // Reads the tab spec by tag through the tab host's shadow, then reads its content intent
        // through the spec's shadow.
        Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        // Each tab built through this helper is checked to carry the stop code.
        assertEquals("CS01", content.getStringExtra("stop_code"));
        return content;
    }
}
