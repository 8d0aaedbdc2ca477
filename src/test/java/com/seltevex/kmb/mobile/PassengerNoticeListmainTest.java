/*
 * Drives the news list opened from the first tab's news button, with the replacement server
 * answering. One test checks the four notice titles, that the no-news label stays hidden, and that
 * tapping a row loads that notice's page in a WebView. The other test stops the server and waits
 * for the no-news label. The server is restarted in a finally block, so a failed wait cannot leave
 * it stopped.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.seltevex.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the latest traffic news from the news button, a notice page, and no news. */
@RunWith(RobolectricTestRunner.class)
public class PassengerNoticeListmainTest
{
    /**
     * Casts the first tab's activity to P2PSearchActivity and presses its news button with a null
     * view. It then returns the PassengerNoticeListmainActivity that the press started.
     */
    static PassengerNoticeListmainActivity openNews(MainHomeActivity home)
    {
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        p2p.newsBtnPress(null);
        return follow(p2p, PassengerNoticeListmainActivity.class);
    }

    @Test
    public void newsButtonListsEveryNoticeAndATapOpensItsPage()
    {
        PassengerNoticeListmainActivity news = openNews(launchToMain(true));
        ListView list = news.findViewById(R.id.listViewPassengerNotice);
        // The adapter is waited for rather than assumed, because the notices arrive from the
        // server after the screen opens.
        waitUntil("the notices", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        String titles = "";
        // each row drawn into the one before it, as a scrolled list hands rows back
        View row = null;
        for (int i = 0; i < 4; i++) titles += text(row = list.getAdapter().getView(i, row, list));
        assertEquals("Route 60X: Sunday service from 1 March\nRoute 81: extra buses on race days\n"
                + "Route 2: Star Ferry stop moved during road works\nRoute A21: luggage racks on every bus\n", titles);
        assertEquals(View.GONE, news.noNewsLabel.getVisibility());

        // Clicks position 2, the third row (Route 2), with a null view and id 2. The page it opens
        // must load that notice's English page URL.
        list.performItemClick(null, 2, 2);
        PassengerNoticeActivity page = follow(news, PassengerNoticeActivity.class);
        WebView web = page.findViewById(R.id.webViewPassengerNotice);
        assertEquals("http://webservice.example/notice/N1_en.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noNewsWhenTheServerIsDown()
    {
        MainHomeActivity home = launchToMain(true);
        // The server is stopped only after the main screen is up, so the launch still succeeds and
        // only the news request meets a down server.
        ReplacementServer.stop();
        PassengerNoticeListmainActivity news;
        try
        {
            news = openNews(home);
            waitUntil("no news", () -> news.noNewsLabel.getVisibility() == View.VISIBLE);
        }
        finally
        {
            // Runs even when the wait times out, so the server is back up for the tests that
            // follow.
            ReplacementServer.start();
        }
    }
}
