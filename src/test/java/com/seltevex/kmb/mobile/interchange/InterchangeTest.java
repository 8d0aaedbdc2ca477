/*
 * Robolectric tests that drive the interchange search from the point-to-point tab when the direct
 * search finds no route between two areas. The search helper opens the home screen, clears the
 * replacement server's request log, picks both areas, follows the direct result screen as it
 * finishes and hands off, and returns the interchange screen that follows it. The first test walks
 * the area and route galleries, then the list, map, timetable and notices tabs of the detail
 * group. The second test checks that an empty answer, a cut-short reply or a cancelled tips dialog
 * leaves the call layout, whose button places a call. Both tests rely on the shared request log
 * and on the shared database, which the first test edits and then puts back.
 */
package com.seltevex.kmb.mobile.interchange;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static com.seltevex.kmb.mobile.direct.SearchResultTest.pickArea;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.PassengerNoticeListActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.ReminderActivity;
import com.seltevex.kmb.mobile.direct.SearchResultActivity;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.kmb.mobile.holder.ArrivalRowHolder;
import com.seltevex.stubs.ReplacementServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the interchange search when no direct route joins the two areas, its four detail tabs, and the call. */
@RunWith(RobolectricTestRunner.class)
public class InterchangeTest
{
    /** Searches from the point-to-point tab between two areas with no direct route: the interchange screen. */
    private static SearchInterchangeResultActivity search(String from, String to)
    {
        MainHomeActivity home = launchToMain(true);
        // Cleared after launch, so queries() later sees only the requests made by this search and
        // none from start-up.
        ReplacementServer.clearLogs();
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        // The area name is passed as its id as well, which is why the query below carries TST and
        // ST, joined by %7C, the URL-encoded bar.
        pickArea(p2p, true, from, from);
        pickArea(p2p, false, to, to);
        p2p.searchBtnPress(null);
        SearchResultActivity direct = follow(p2p, SearchResultActivity.class);
        // With no direct route, the direct result screen finishes itself; following its next
        // started activity then reaches the interchange screen.
        assertTrue(direct.isFinishing());
        return follow(direct, SearchInterchangeResultActivity.class);
    }

    /**
     * Pulls one key from each HashMap row, keeping row order; a missing key gives null, and a row
     * that is not a HashMap throws ClassCastException.
     */
    private static List<Object> values(List rows, String key)
    {
        List<Object> out = new ArrayList<>();
        for (Object r : rows) out.add(((HashMap) r).get(key));
        return out;
    }

    private static List<String> queries()
    {
        List<String> out = new ArrayList<>();
        // Loops over a copy of the log, so it reads a snapshot of the requests, and keeps only the
        // interchange query URLs.
        for (String r : new ArrayList<>(ReplacementServer.requests)) if (r.contains("/query.html")) out.add(r);
        return out;
    }

    /**
     * Assumes the id exists under root and names a TextView; otherwise it fails with a null
     * pointer or a ClassCastException.
     */
    private static String label(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void areasJoinedOnlyThroughAnInterchangeGiveTheGalleriesAndEachDetailTabShowsBothLegs()
    {
        SearchInterchangeResultActivity s = search("TST", "ST");
        // The first dialog is always the transfer tips; its positive button lets the query go out.
        assertEquals(s.getString(R.string.transferTips), shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the interchanges", () -> s.interchangeCountLabel.getText().length() > 0);
        assertEquals(Arrays.asList("m.bus.example/query.html?TST%7CST"), queries());

        // Areas in the order of their best row (fewest stops, then lowest fare); the first is picked.
        assertEquals(Arrays.asList("Kowloon City", "Mong Kok"), values(s.areas, "areaName"));
        // With Kowloon City picked first, the first-route and second-route lists narrow to a
        // single route each.
        assertEquals(Arrays.asList("5C"), values(s.sortedResults, "first_route_no"));
        assertEquals(Arrays.asList("81"), values(s.filteredResults, "second_route_no"));
        assertEquals("6 2 4", s.interchangeCountLabel.getText() + " " + s.firstRouteCountLabel.getText() + " " + s.secondRouteCountLabel.getText());

        // Mong Kok: its first routes by stops, then fare (N21 $30.3 before A21 $40.3 at 8 stops).
        ((android.widget.Gallery) s.findViewById(R.id.interchangebarGallery)).setSelection(1);
        // Polls until both the area id and its chosen second route have changed, since one without
        // the other would leave the lists half updated.
        waitUntil("the Mong Kok routes", () -> "MK".equals(s.selectedArea) && "81".equals(s.selectedSecondRoute));
        assertEquals(Arrays.asList("N21", "A21", "2"), values(s.sortedResults, "first_route_no"));
        // N21 has no arrival times and 81 has: only the second leg's header offers them
        s.interchangeDetailBtnPress(null);
        // Module9 is the list tab of the detail group.
        InterchangeListActivity n21 = (InterchangeListActivity) follow(s, InterchangeResultActivityGroup.class).getLocalActivityManager().getActivity("Module9");
        waitUntil("the arrival-time routes", () -> n21.secondRouteFound);
        InterchangeListAdapter legs = (InterchangeListAdapter) ((HeaderViewListAdapter) n21.interchangeListView.getAdapter()).getWrappedAdapter();
        // Row 0 is the first leg's opening row; with k first-leg stops, row k is the second leg's
        // opening row, so these two rows carry each leg's header and arrival-time button.
        assertEquals(View.INVISIBLE, legs.getView(0, null, n21.interchangeListView).findViewById(R.id.btn_eta).getVisibility());
        assertEquals(View.VISIBLE, legs.getView(n21.firstTripStops.size(), null, n21.interchangeListView).findViewById(R.id.btn_eta).getVisibility());
        // Index 2 of the sorted list N21, A21, 2 is route 2; the wait also checks the count label,
        // which changes after the route.
        s.firstRouteGallery.setSelection(2);
        waitUntil("route 2", () -> "2".equals(s.selectedFirstRoute) && "9".contentEquals(s.interchangeCountLabel.getText()));
        // Route 2 gives 4 first-leg stops and 81 gives 5, which the map tab below shows as 9 pins,
        // the interchange counted once in each leg.
        assertEquals("9 4 5", s.interchangeCountLabel.getText() + " " + s.firstRouteCountLabel.getText() + " " + s.secondRouteCountLabel.getText());

        // Pressed again, the detail button now opens the group for route 2 then 81.
        s.interchangeDetailBtnPress(null);
        InterchangeResultActivityGroup group = follow(s, InterchangeResultActivityGroup.class);

        // List: route 2 to Mong Kok, then 81 from Argyle Street; boarding, interchange and alighting marks.
        InterchangeListActivity list = (InterchangeListActivity) group.getLocalActivityManager().getActivity("Module9");
        assertEquals("2 81", label(list.getWindow().getDecorView(), R.id.FirstBusNoLabel) + " " + label(list.getWindow().getDecorView(), R.id.SecondBusNoLabel));
        // A fix near Wong Tai Sin Temple from an enabled network provider lets the list mark the
        // nearest stop with its grey background.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.3418);   // by Wong Tai Sin Temple
        here.setLongitude(114.1937);
        shadowOf(lm).simulateLocation(here);
        // Waits for the notice button and for both legs' arrival-time lookups before reading rows.
        waitUntil("the route notices and arrival-time routes", () -> list.findViewById(R.id.btnNotice_ICL).getVisibility() == View.VISIBLE
                && list.firstRouteFound && list.secondRouteFound);
        // Unwrapping the header adapter makes positions match the stop rows with no header offset.
        InterchangeListAdapter adapter = (InterchangeListAdapter) ((HeaderViewListAdapter) list.interchangeListView.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        // Keeps the last row whose bell is visible; the expected rows show it only on the
        // alighting stop.
        View bell = null;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View v = adapter.getView(i, null, list.interchangeListView);
            ArrivalRowHolder row = (ArrivalRowHolder) v.getTag();
            if (row.getBellButton().getVisibility() == View.VISIBLE) bell = row.getBellButton();
            String mark = "";
            if (row.getStationIcon().getVisibility() == View.VISIBLE)
            {
                int icon = shadowOf(row.getStationIcon().getBackground()).getCreatedFromResId();
                // An icon other than the three known ones is marked with a question mark, so it
                // shows up in the compared list.
                mark = icon == R.drawable.search_geton2 ? " on" : icon == R.drawable.search_getoff2 ? " off" : icon == R.drawable.interchangeicon2 ? " change" : " ?";
            }
            if (row.getBellButton().getVisibility() == View.VISIBLE) mark += " bell";
            if (((ColorDrawable) row.getRelativeLayoutRli().getBackground()).getColor() == 0xff888888) mark += " nearest";
            // The section header is visible only on each leg's opening row, so its text goes into
            // the list just before that row's station.
            if (v.findViewById(R.id.listview_section_layout).getVisibility() == View.VISIBLE)
                rows.add(label(v, R.id.listview_section) + (v.findViewById(R.id.btn_eta).getVisibility() == View.VISIBLE ? " eta" : ""));
            rows.add(row.getStationNameLabel().getText() + mark);
        }
        assertEquals(Arrays.asList("First Leg eta", "Star Ferry on", "Jordan Road", "Yau Ma Tei Station", "Mong Kok Station change",
                "Second Leg eta", "Argyle Street change", "Kowloon City Ferry", "Wong Tai Sin Temple nearest", "Tai Wai Station",
                "Sha Tin Town Centre off bell"), rows);
        // The notice button opens the passenger notice list with one byte-array extra for each
        // route.
        list.findViewById(R.id.btnNotice_ICL).performClick();
        Intent notices = shadowOf(list).getNextStartedActivity();
        assertEquals(PassengerNoticeListActivity.class.getName(), notices.getComponent().getClassName());
        assertNotNull(notices.getByteArrayExtra("passenger_notice_listview1"));
        assertNotNull(notices.getByteArrayExtra("passenger_notice_listview2"));
        // The bell sets the alighting alert for that stop.
        bell.performClick();
        // Confirming the bell dialog opens the reminder screen and stores route, bound and
        // sequence as strings in the KMB preferences; the empty defaults would show a missing key
        // as a blank field.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ReminderActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences alert = list.getSharedPreferences("KMB", Context.MODE_PRIVATE);
        assertEquals("81 1 4", alert.getString("REMINDER_BUSNO", "") + " " + alert.getString("REMINDER_BUSBOUND", "") + " " + alert.getString("REMINDER_BUSSEQ", ""));

        // Map: both legs' numbered pins, the seek bar over them and the GPS box.
        group.onClick(group.findViewById(R.id.btnModule10));
        InterchangeMapActivity map = (InterchangeMapActivity) group.getLocalActivityManager().getActivity("Module10");
        // The map sets its center once it has laid out the stops, so a null center means it is not
        // ready.
        waitUntil("the map", () -> map.center != null);
        assertEquals(Arrays.asList(1, 2, 3, 4), values(map.firstTripStops, "stop_seq"));
        assertEquals(Arrays.asList(4, 5, 6, 7, 8), values(map.secondTripStops, "stop_seq"));
        // Nine pins: the start, two plain stops, the interchange pin twice (end of the first leg,
        // start of the second), three plain stops and the blue last stop.
        assertEquals(Arrays.asList(R.drawable.alert_startbusstop, R.drawable.nearby_busstop, R.drawable.nearby_busstop, R.drawable.alert_interchangebusstop,
                R.drawable.alert_interchangebusstop, R.drawable.nearby_busstop, R.drawable.nearby_busstop, R.drawable.nearby_busstop, R.drawable.alert_bluebusstop),
                values(concat(map.firstTripStops, map.secondTripStops), "pin"));
        assertEquals("All 9 stops", label(map.getWindow().getDecorView(), R.id.allstop));
        SeekBar bar = map.findViewById(R.id.stopbar);
        // Progress 7 lands on the eighth pin of the joined list, route 81's stop with sequence 6,
        // which the label shows with its sequence number.
        assertEquals(9, bar.getMax());
        bar.setProgress(7);
        assertEquals("6 Wong Tai Sin Temple", label(map.getWindow().getDecorView(), R.id.stopname));
        // Zoom 16 is checked before the GPS box moves the camera.
        assertEquals(16f, map.googleMap.getCameraPosition().zoom, 0);
        ((CheckBox) map.findViewById(R.id.GPScheckBox)).setChecked(true);
        // Ticking the GPS box moves the camera to the simulated fix; unticking it returns the
        // camera to the map's center.
        CameraPosition mine = map.googleMap.getCameraPosition();
        assertEquals(22.3418, mine.target.latitude, 1e-6);
        ((CheckBox) map.findViewById(R.id.GPScheckBox)).setChecked(false);
        assertEquals(map.center.latitude, map.googleMap.getCameraPosition().target.latitude, 1e-9);

        // Timetable and notices of both routes.
        group.onClick(group.findViewById(R.id.btnModule11));
        View times = group.getLocalActivityManager().getActivity("Module11").getWindow().getDecorView();
        // Each label reads route number then destination, for the first route before the bar and
        // the second after it.
        assertEquals("2 to Cheung Sha Wan|81 to Sha Tin", label(times, R.id.BusNoLabel) + "|" + label(times, R.id.BusNoSecondLabel));
        assertEquals(View.VISIBLE, times.findViewById(R.id.MF_tableLayout).getVisibility());
        assertEquals(View.VISIBLE, times.findViewById(R.id.SDays_tableLayout).getVisibility());
        assertTrue(label(times, R.id.Sdays_timeLabel).contains("06:15 - 23:45"));

        group.onClick(group.findViewById(R.id.btnModule12));
        View notes = group.getLocalActivityManager().getActivity("Module12").getWindow().getDecorView();
        assertEquals("2 to Cheung Sha Wan|81 to Sha Tin", label(notes, R.id.BusNoLabel) + "|" + label(notes, R.id.BusNoSecondLabel));
        assertTrue(shadowOf((WebView) notes.findViewById(R.id.noticeWebView)).getLastLoadDataWithBaseURL().data.contains("does not call at Star Ferry"));
        assertTrue(shadowOf((WebView) notes.findViewById(R.id.noticeSecondWebView)).getLastLoadDataWithBaseURL().data.contains("Extra departures on race days"));

        // with no terminus row for the second route in the database, both tabs still open
        DatabaseHelper.instance.getDatabase().execSQL("UPDATE kmb_routestopfile SET stop_seq = 998 WHERE route_no = '81' AND stop_seq = 999");
        // The UPDATE above moves route 81's sequence-999 row to 998, so the second route has no
        // terminus row; each tab, built without an intent, still opens and shows that route with
        // an empty destination.
        for (Class<? extends Activity> tab : Arrays.asList(InterchangeTimeTableActivity.class, InterchangeNoticesActivity.class))
        {
            View shown = Robolectric.buildActivity(tab).setup().get().getWindow().getDecorView();
            assertEquals("2 to Cheung Sha Wan|81 to ", label(shown, R.id.BusNoLabel) + "|" + label(shown, R.id.BusNoSecondLabel));
        }
        // Moves the row back to sequence 999 for later uses of the shared database.
        DatabaseHelper.instance.getDatabase().execSQL("UPDATE kmb_routestopfile SET stop_seq = 999 WHERE route_no = '81' AND stop_seq = 998");
    }

    /**
     * Builds a new list holding a's items then b's; neither input is changed.
     */
    private static List concat(List a, List b)
    {
        List all = new ArrayList(a);
        all.addAll(b);
        return all;
    }

    @Test
    public void cancelOrNothingFoundShowsTheCallLayoutWhoseButtonPlacesTheCall()
    {
        // These two areas get an empty answer, which shows the call layout and hides the content.
        SearchInterchangeResultActivity nothing = search("TM", "KT");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the empty answer", () -> nothing.callLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nothing.contentLayout.getVisibility());
        assertEquals(Arrays.asList("m.bus.example/query.html?TM%7CKT"), queries());

        // a reply cut short also ends in the call layout, with the progress dialog closed
        SearchInterchangeResultActivity cut = search("TST", "ST");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Feeds the screen a reply whose XML stops after an opening route tag, as if the download
        // had been cut off.
        UpdateTask reply = new UpdateTask();
        reply.setData("<?xml version=\"1.0\"?><routes><route>".getBytes());
        cut.onResult(reply);
        assertEquals(View.VISIBLE, cut.callLayout.getVisibility());
        assertFalse(cut.progressDialog.isShowing());

        SearchInterchangeResultActivity cancelled = search("TST", "ST");
        // The negative button on the tips dialog cancels the search, so no query is sent at all.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, cancelled.callLayout.getVisibility());
        assertEquals(View.GONE, cancelled.contentLayout.getVisibility());
        assertTrue(queries().isEmpty());
        // The call button first asks for confirmation; only the positive button starts the call
        // intent to the hotline number.
        cancelled.callButtonPress(null);
        assertEquals(cancelled.getString(R.string.callOutMessage), shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(cancelled).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + cancelled.getString(R.string.partd_hotline_number), call.getDataString());
    }
}
