/*
 * Drives the app under Robolectric to bookmark two stops of route 2 from their stop screens, then
 * checks the bookmark screen. The test lists the bookmarks with their arrival times, opens one,
 * deletes one in edit mode and checks what stays in the bookmark preferences. The `bookmark`
 * helper is also the path by which bookmarks are made here: a stop-list row tap, the stop screen,
 * then its bookmark button. The bookmark screen reads the same "KMBookmark" preferences file that
 * the last block inspects.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.direct.ResultDetailImageActivity;
import com.seltevex.kmb.mobile.direct.ResultListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: bookmarks made on the stop screens of a route, listed, opened, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class BookmarketaTest
{
    /** Bookmarks the stop at the given row of the route's stop list from its stop screen. */
    static void bookmark(ResultListActivity stops, int position)
    {
        // The stop list lives inside the route's tab group, so the row to tap is looked up on that
        // child activity, not on the group.
        ListView rows = stops.findViewById(R.id.resultListView);
        // Rows are drawn after the stops load, so the tap waits until the list holds a child at
        // the requested position.
        waitUntil("the stops", () -> frames() && rows.getChildCount() > position);
        // Position doubles as the item id, so the handler sees the same number either way.
        rows.performItemClick(rows.getChildAt(position), position, position);
        ResultDetailImageActivity stop = follow(stops, ResultDetailImageActivity.class);
        stop.findViewById(R.id.partc_detailBookmarkBtn).performClick();
        // The confirmation dialog's message is compared to the app's own "bookmarked" string, so
        // the check holds in any language.
        assertEquals(stop.getString(R.string.bookmarked), shadowOf(dialog()).getMessage().toString());
    }

    /**
     * Flattens the bookmark list's boxes into one string via `text`, which the assertions match
     * line by line.
     */
    static String boxes(BookmarketaActivity screen)
    {
        return text(screen.findViewById(R.id.bookmarkList));
    }

    @Test
    public void stopsBookmarkedOnTheRouteScreensAreListedOpenAndDeleteAfterAsking()
    {
        // Starts from the saved-route list shown once the device reports a location at Cheung Sha
        // Wan.
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = P2PSearchTest.p2pAtCheungShaWan(home);
        // route 2 towards Cheung Sha Wan from the saved-route list, then two of its stops
        p2p.mainList.performItemClick(null, 1, 1);
        P2PResultActivityGroup route = follow(p2p, P2PResultActivityGroup.class);
        // Route number and bound are joined as "routeno/bound", so "2/1" is route 2, bound 1.
        assertEquals("2/1", route.getIntent().getStringExtra("routeno") + "/" + route.getIntent().getStringExtra("bound"));
        ResultListActivity stops = (ResultListActivity) route.getLocalActivityManager().getActivity("Module5");
        // Rows 0 and 5 are the stops the box list later names, Star Ferry and Cheung Sha Wan
        // Plaza, in that order.
        bookmark(stops, 0);
        bookmark(stops, 5);

        p2p.bookmarkBtnPress(null);
        BookmarketaActivity screen = follow(p2p, BookmarketaActivity.class);
        // each box shows its stop's arrival time
        waitUntil("the arrival times", () -> !boxes(screen).contains("--"));
        // One box's time line is either minutes, such as "3\n mins" or "1\n min", or "Arriving",
        // optionally followed by "/\nDeparting".
        String eta = "(\\d+\n mins?|Arriving(/\nDeparting)?)\n";
        assertTrue(boxes(screen), boxes(screen).matches("2\nStar Ferry\n" + eta + "2\nCheung Sha Wan Plaza\n" + eta));
        // Box 1 is the second bookmark; opening it hands back route 2/1 and closes the bookmark
        // screen.
        screen.etaBoxes[1].performClick();
        P2PResultActivityGroup opened = follow(screen, P2PResultActivityGroup.class);
        assertEquals("2/1", opened.getIntent().getStringExtra("routeno") + "/" + opened.getIntent().getStringExtra("bound"));
        assertTrue(screen.isFinishing());

        p2p.bookmarkBtnPress(null);
        BookmarketaActivity edit = follow(p2p, BookmarketaActivity.class);
        // Pressing the button switches to edit mode: its label becomes "done", each box shows its
        // delete mark and hides its minutes.
        edit.bookmarkButton.performClick();
        assertEquals(edit.getString(R.string.done), edit.bookmarkButton.getText().toString());
        assertEquals(View.VISIBLE, edit.etaBoxes[0].findViewById(R.id.del).getVisibility());
        assertEquals(View.GONE, edit.etaBoxes[0].findViewById(R.id.min_t).getVisibility());
        edit.etaBoxes[0].performClick();
        AlertDialog ask = dialog();
        assertEquals(edit.getString(R.string.bookmarkdel), shadowOf(ask).getMessage().toString());
        // Declining the delete question must leave both boxes in place.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.bookmarkList)).getChildCount());
        edit.etaBoxes[0].performClick();
        // Confirming on box 0 removes the Star Ferry bookmark, so one box, Cheung Sha Wan Plaza,
        // remains and the screen stays open.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((LinearLayout) edit.findViewById(R.id.bookmarkList)).getChildCount());
        assertTrue(boxes(edit).contains("Cheung Sha Wan Plaza"));
        assertFalse(edit.isFinishing());

        SharedPreferences saved = edit.getSharedPreferences("KMBookmark", Context.MODE_PRIVATE);
        // The stored list is compacted: the survivor moves to index 0 and keeps its stop CS01 and
        // sequence 5, the row it was bookmarked from, and no entry is left at index 1.
        assertEquals(1, saved.getInt("KMBlength", 0));
        assertEquals("2 1 CS01 5", saved.getString("route_key0", "") + " " + saved.getString("bound_key0", "") + " "
                + saved.getString("stop_key0", "") + " " + saved.getString("seq_key0", ""));
        assertFalse(saved.contains("route_key1"));
    }
}
