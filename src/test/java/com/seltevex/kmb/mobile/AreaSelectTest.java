/*
 * Robolectric tests for picking a start or end area from the point-to-point tab. They cover
 * district buttons with an area/landmark toggle, a delayed text search, refining a point on the
 * map, and an older expandable-list picker started directly. Each picker is reached with follow,
 * its result is passed to the point-to-point screen by hand, and then the search intent that
 * screen would start is checked without running it. Request code 1002 carries a start pick, 1003
 * an end pick, and 1001 a map result back to the picker.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.seltevex.kmb.mobile.direct.SearchResultActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5 the district lists, J6 the text search, J7 the map, for the start and end boxes; J15 the older picker. */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectTest
{
    /** The texts a list shows, one a line. */
    static String rows(ListView list)
    {
        // A row's text is read from its areaNameTextView, so only the name shows, one per line.
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            b.append(((TextView) a.getView(i, null, list).findViewById(R.id.areaNameTextView)).getText()).append('\n');
        return b.toString();
    }

    static void tap(ListView list, String text)
    {
        // split drops the empty string after the final newline, so shown lines up with the
        // adapter's positions.
        String[] shown = rows(list).split("\n");
        for (int i = 0; i < shown.length; i++)
            if (shown[i].equals(text))
            {
                // The first matching row is clicked, with both its position and id set to its
                // index.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        // On a miss the failure message lists the rows that were shown.
        fail(text + " not in " + rows(list));
    }

    /** Hands the picker's result to the point-to-point screen, as the host does when the picker closes. */
    static void deliver(Activity picker, P2PSearchActivity p2p, int request)
    {
        // The picker must already have finished, which is what leads the host to deliver a result.
        assertTrue(picker.isFinishing());
        // The result code and intent the picker set are passed on unchanged.
        p2p.onActivityResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The search the point-to-point screen starts, without running it. */
    static Intent search(P2PSearchActivity p2p)
    {
        // The search button starts activities; the recorded intents are drained until the
        // SearchResultActivity one is found, and that activity is never built.
        p2p.searchBtnPress(null);
        for (Intent i = shadowOf(p2p).getNextStartedActivity(); i != null; i = shadowOf(p2p).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SearchResultActivity.class.getName())) return i;
        fail("no search started");
        return null;
    }

    static String shown(P2PSearchActivity p2p, int id)
    {
        // The text is read from the point-to-point screen's view with the given id.
        return ((TextView) p2p.findViewById(id)).getText().toString();
    }

    @Test
    public void startAndEndFromTheDistrictListsInAreaAndLandmarkMode()
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");

        p2p.startBtnPress(null);
        AreaSelectActivity start = follow(p2p, AreaSelectActivity.class);
        // A picker opened from the start button gets the start-point title.
        assertEquals(p2p.getString(R.string.startPoint), ((TextView) start.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.klFrameLayout).getVisibility());
        assertEquals("Tsim Sha Tsui\nJordan\nYau Ma Tei\nMong Kok\n", rows(start.klList));
        // The list's current cursor is kept so it can be checked after switching districts.
        android.database.Cursor before = ((android.widget.CursorAdapter) start.klList.getAdapter()).getCursor();
        start.kl02ButtonPress(null);
        assertTrue("a new district's list closes the earlier list's cursor", before.isClosed());
        assertEquals("Sham Shui Po\nCheung Sha Wan\nLai Chi Kok\nMei Foo\n", rows(start.klList));
        // the toggle turns to landmarks, in every region
        start.findViewById(R.id.btnMapRefineKL).performClick();
        assertEquals("Cheung Sha Wan Plaza\nLai Chi Kok Station\nMei Foo Bus Terminus\nSham Shui Po Police Station\n", rows(start.klList));
        start.kl_ntButtonPress(null);
        assertEquals(View.VISIBLE, start.findViewById(R.id.ntFrameLayout).getVisibility());
        assertEquals("Tsuen Wan Station\n", rows(start.ntList));
        start.findViewById(R.id.btnMapRefineNT).performClick();
        assertEquals("Tsuen Wan\n", rows(start.ntList));
        start.nt05ButtonPress(null);
        assertEquals("Sha Tin\nTai Wai\n", rows(start.ntList));
        tap(start.ntList, "Tai Wai");
        // A start pick is delivered with request code 1002.
        deliver(start, p2p, 1002);
        // The box shows the district, then the area, on two lines.
        assertEquals("Sha Tin\nTai Wai", shown(p2p, R.id.start_textView));

        p2p.endBtnPress(null);
        AreaSelectActivity end = follow(p2p, AreaSelectActivity.class);
        assertEquals(p2p.getString(R.string.endPoint), ((TextView) end.findViewById(R.id.titleLabel)).getText().toString());
        end.findViewById(R.id.btnMapRefineKL).performClick();
        // The end picker starts in area mode, so the toggle switches it to landmarks before Argyle
        // Street is picked.
        tap(end.klList, "Argyle Street");
        deliver(end, p2p, 1003);
        assertEquals("Yau Tsim Mong\nArgyle Street", shown(p2p, R.id.end_textView));

        Intent search = search(p2p);
        // Areas are passed as codes. An area pick leaves no start stop code, while the landmark
        // pick sets endStopcode and endSearchArea.
        assertEquals("TWI", search.getStringExtra("startPoint"));
        assertEquals("MK", search.getStringExtra("endPoint"));
        assertNull(search.getStringExtra("startStopcode"));
        assertEquals("MK02", search.getStringExtra("endStopcode"));
        assertEquals("Argyle Street", search.getStringExtra("endSearchArea"));
    }

    @Test
    public void textSearchListsAreasThenLandmarksAndClearingCancelsAPendingSearch()
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        p2p.endBtnPress(null);
        AreaSelectActivity picker = follow(p2p, AreaSelectActivity.class);

        picker.searchEditText.setText("Mong");
        // After 900 ms the results are still hidden, and after 1100 ms they are shown, so the
        // search waits between those two times after typing stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.GONE, picker.searchFrame.getVisibility()); // still typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, picker.searchFrame.getVisibility());
        String found = rows(picker.searchList);
        // Matching areas come first, then landmarks.
        assertTrue(found, found.startsWith("Mong Kok\n") && found.endsWith("\nMong Kok Station\n")); // the area, then landmarks

        // a search still pending when the box is emptied does not run
        picker.searchEditText.setText("Sta");
        // Clearing the box within the wait cancels the search for "Sta", so the frame stays hidden
        // and the earlier rows are unchanged.
        picker.searchEditText.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, picker.searchFrame.getVisibility());
        assertEquals(found, rows(picker.searchList));

        // the landmark of the same name as the area (route 81's terminus) picks that area too
        picker.searchEditText.setText("Mong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // lastIndexOf finds the landmark called Mong Kok rather than the area at index 0, so
        // terminus must be greater than 0.
        int terminus = java.util.Arrays.asList(rows(picker.searchList).split("\n")).lastIndexOf("Mong Kok");
        assertTrue(terminus > 0);
        picker.searchList.performItemClick(null, terminus, terminus);
        deliver(picker, p2p, 1003);
        // The landmark with the area's name sets that area as the end point.
        assertEquals("Yau Tsim Mong\nMong Kok", shown(p2p, R.id.end_textView));
    }

    @Test
    public void mapPointGivesTheNearestAreaAndItsCoordinatesReachTheSearch()
    {
        MainHomeActivity home = launchToMain(true);
        // A point-to-point screen whose start is Cheung Sha Wan, prepared by P2PSearchTest.
        P2PSearchActivity p2p = P2PSearchTest.p2pAtCheungShaWan(home);
        p2p.endBtnPress(null);
        AreaSelectActivity picker = follow(p2p, AreaSelectActivity.class);
        picker.kl03ButtonPress(null);
        // The switch button, pressed after a Kowloon district is chosen, opens the map screen.
        picker.switchBtnPress(null);
        MapRefineActivity map = follow(picker, MapRefineActivity.class);
        assertEquals(p2p.getString(R.string.endPoint), ((TextView) map.findViewById(R.id.tvTitle_MR)).getText().toString());
        // centred on Kowloon City, the district chosen in the picker (its one area)
        LatLng centre = map.googleMap.getCameraPosition().target;
        // Coordinates are compared within 0.001 degrees.
        assertEquals(22.3288, centre.latitude, 1e-3);
        assertEquals(114.1914, centre.longitude, 1e-3); // the database hands coordinates over as text of six digits

        // the user pans to a point near Mong Kok and confirms
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(22.3185, 114.1699)));
        map.okButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The map's result goes to the picker with request code 1001, and the picker then finishes
        // with its own result.
        picker.onActivityResult(1001, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        deliver(picker, p2p, 1003);
        assertEquals("Yau Tsim Mong\nMong Kok", shown(p2p, R.id.end_textView));

        Intent search = search(p2p);
        assertEquals("CSW", search.getStringExtra("startPoint"));
        assertEquals("MK", search.getStringExtra("endPoint"));
        // The search carries coordinates in millionths of a degree: 22.3185 becomes 22318500,
        // allowing 1 for rounding.
        assertEquals(22318500, search.getIntExtra("map_refine_end_search_latitude_e6", 0), 1);
        assertEquals(114169900, search.getIntExtra("map_refine_end_search_longitude_e6", 0), 1);
        // The start latitude comes from Cheung Sha Wan, not from the map.
        assertEquals(22336281, search.getIntExtra("map_refine_start_search_latitude_e6", 0), 1);
    }

    @Test
    public void olderPickerStartedDirectlyExpandsDistrictsToAreasAndReturnsThePick()
    {
        // false picks the Chinese button on the language dialog, so the names below are in
        // Chinese.
        launchToMain(false);
        // A type of 1 gives the end-point title.
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectAreaActivity.class).putExtra("type", 1);
        SelectAreaActivity picker = Robolectric.buildActivity(SelectAreaActivity.class, start).setup().get();
        assertEquals(picker.getString(R.string.endPoint), ((TextView) picker.findViewById(R.id.header_textView)).getText().toString());
        picker.klBtnPress(null);
        ExpandableListView kowloon = picker.findViewById(R.id.klExpandableListView);
        assertEquals(View.VISIBLE, kowloon.getVisibility());
        assertEquals(5, kowloon.getExpandableListAdapter().getGroupCount());
        kowloon.expandGroup(1); // Sham Shui Po
        // An expandable list is a ListView, so rows reads it; group 1 is expanded, and its four
        // areas appear between it and the next district.
        assertEquals("油尖旺\n深水埗\n深水埗\n長沙灣\n荔枝角\n美孚\n九龍城\n觀塘\n黃大仙\n", rows(kowloon));
        // Flat positions 0 and 1 are the first two districts and 2 to 5 are the four areas, so
        // position 5 is the fourth area.
        kowloon.performItemClick(null, 5, 0); // the fourth area under the second district
        assertTrue(picker.isFinishing());
        // This picker finishes with result code 1, not RESULT_OK (-1).
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent pick = shadowOf(picker).getResultIntent();
        // The result carries the district, area and area code, joined here with slashes.
        assertEquals("深水埗/美孚/MF", pick.getStringExtra("district") + "/" + pick.getStringExtra("area") + "/" + pick.getStringExtra("id"));
    }
}
