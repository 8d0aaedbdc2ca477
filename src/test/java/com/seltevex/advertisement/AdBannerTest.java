/*
 * Drives the point-to-point list and the stop detail screen through the app and checks their
 * banners against the replacement server. The first test reads two banners from the list's banner
 * row in turn and clicks each one. It checks that the page banner opens a web dialog and the image
 * banner opens an image screen, that each close hides them, and that the server logs a click and a
 * close for each banner. It then builds a banner in code. The second test scrolls the list to its
 * mobile-ads row and follows a route to a stop detail to find its ad view.
 */
package com.seltevex.advertisement;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.NumberSearchActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.direct.ResultDetailImageActivity;
import com.seltevex.kmb.mobile.direct.ResultListActivity;
import com.seltevex.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J32 the house banner of the point-to-point list, and J33 the mobile-ads banners of that list and of the stop detail. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest
{
    @Test
    public void theBannerShowsTheServersAdAndATapOpensItsPageOrImageWithClicksAndClosesLogged()
    {
        ReplacementServer.clearLogs();
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        ListView list = p2p.findViewById(R.id.mainlist);
        waitUntil("the banner row", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.adBannerMain) != null);
        AdBanner banner = list.getChildAt(0).findViewById(R.id.adBannerMain);

        // the ad server serves its banners in turn: one opens its page, the other its image
        String previous = null;
        for (int shown = 0; shown < 2; shown++)
        {
            // A copy of previous is needed because the lambda can only capture an effectively
            // final local. It makes the wait ask for a banner other than the one just checked.
            String before = previous;
            waitUntil("a banner from the ad server", () -> banner.imageView.getVisibility() == View.VISIBLE && banner.bannerId != null && !banner.bannerId.equals(before));
            String id = banner.bannerId;
            // the image the ad server names (Robolectric's bitmaps record where they came from)
            assertTrue(shadowOf(((BitmapDrawable) banner.imageView.getBackground()).getBitmap()).getDescription().endsWith("/" + id + "_320x50.png"));
            banner.performClick();
            // B101 is the banner that opens a page in a dialog; any other id shown here opens the
            // image screen.
            if (id.equals("B101"))
            {
                AdPopupDialog page = (AdPopupDialog) ShadowDialog.getLatestDialog();
                assertTrue(page.isShowing());
                assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("page.php?biid=B101"));
                // a phone link on the page, on a device with no app to call it
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                // With activity checking on, Robolectric throws ActivityNotFoundException for an
                // intent that no activity resolves. This tel: link therefore checks that the page
                // dialog survives a call it cannot place. Checking is switched off on the next
                // line so that later starts in the test succeed.
                shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "tel:21234567");
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
                assertTrue(page.isShowing());
                page.findViewById(R.id.closeBtn).performClick();
                assertFalse(page.isShowing());
            }
            else
            {
                AdImageView image = follow(p2p, AdImageView.class);
                assertEquals("0", image.tag);
                ImageView popup = image.findViewById(R.id.adImageView);
                waitUntil("the popup image", () -> popup.getDrawable() != null);
                assertTrue(shadowOf(((BitmapDrawable) popup.getDrawable()).getBitmap()).getDescription().endsWith("/" + id + "_popup.png"));
                image.findViewById(R.id.closeBtn).performClick();
                assertTrue(image.isFinishing());
            }
            // The click is logged as log_type 1, and the close as 2 for the page banner or 3 for
            // the image banner.
            String type = id.equals("B101") ? "2" : "3";
            // The trailing & keeps the match exact, so log_type=1 does not also accept a
            // log_type=10 line.
            waitUntil("the click and the close logged", () -> ReplacementServer.adLogs.stream().anyMatch(l -> l.startsWith("biid=" + id + "&log_type=1&"))
                    && ReplacementServer.adLogs.stream().anyMatch(l -> l.startsWith("biid=" + id + "&log_type=" + type + "&")));
            previous = id;
            // Only the first pass asks for a new banner. After the second pass no refresh is made,
            // so the banner is left to hide by itself.
            if (shown == 0) banner.refresh();
        }
        waitUntil("the banner to hide after its display time", () -> banner.getVisibility() == View.GONE);

        // a banner made in code with only a context (and no tag) loads the server's banners and opens its image
        AdBanner made = new AdBanner(p2p);
        // Refreshes until B102, the image banner, comes up, since the server hands out its banners
        // in turn. A click on it must then open the image screen.
        do
        {
            made.refresh();
            waitUntil("the banner made in code", () -> made.imageView.getVisibility() == View.VISIBLE);
        } while (!made.bannerId.equals("B102"));
        made.performClick();
        follow(p2p, AdImageView.class);
    }

    @Test
    public void theListsMobileAdsRowsAndTheStopDetailsBannerShowTheirPlaceholder()
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        ListView list = p2p.findViewById(R.id.mainlist);
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 13);
        // Row 4 is the mobile-ads row. Selecting it makes it the first visible child, which
        // getChildAt(0) then returns.
        list.setSelection(4);
        waitUntil("row 4", () -> list.getFirstVisiblePosition() == 4);
        View adRow = list.getChildAt(0);
        assertTrue(adRow.findViewById(R.id.ad_view) instanceof AdView);
        assertTrue(adRow.isShown());
        // a recycled ad row handed back for a stop row is not reused as one
        View stopRow = list.getAdapter().getView(5, adRow, list);
        assertNotSame(adRow, stopRow);
        assertNotNull(stopRow.findViewById(R.id.e_route));

        // the stop detail, reached from a route's stop list
        home.onClick(home.tabButton2);
        NumberSearchActivity numbers = (NumberSearchActivity) tab(home, "Module2");
        ListView routes = numbers.findViewById(R.id.searchNumberListView);
        waitUntil("the routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        // Item clicks are called directly with a null view, picking the first route and then its
        // first stop.
        numbers.onItemClick(routes, null, 0, 0);
        P2PResultActivityGroup route = follow(numbers, P2PResultActivityGroup.class);
        ResultListActivity stops = (ResultListActivity) route.getLocalActivityManager().getActivity("Module5");
        ListView stopList = stops.findViewById(R.id.resultListView);
        waitUntil("the stops", () -> stopList.getAdapter() != null && stopList.getAdapter().getCount() > 1);
        stops.onItemClick(stopList, null, 0, 0);
        ResultDetailImageActivity detail = follow(stops, ResultDetailImageActivity.class);
        // isShown is true only if the ad view and every ancestor are visible and attached to a
        // window.
        assertTrue(detail.findViewById(R.id.ad_view).isShown());
    }
}
