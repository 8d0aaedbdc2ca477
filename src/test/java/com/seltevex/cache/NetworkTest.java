/*
 * Exercises the network layer against the replacement server. It covers the update prompt shown to
 * an app older than the server's version, a reply whose cache time is not a number, and the
 * installation id sent on a device without an Android id. It also covers the error codes given for
 * a non-JSON body and for a stopped server. ConnectionManager requests go through request(), which
 * collects each reply's result by the extra it was sent with.
 */
package com.seltevex.cache;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.stubs.ReplacementServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The network layer: ConnectionManager's requests and prompts, and the failures NetworkTask and ConnectionManager report. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
    /**
     * Base URL of a route notice request; a test appends the route and bound, as in NOTICES +
     * "2&boundno=1".
     */
    private static final String NOTICES = "http://webservice.example/v2_20111215/api.php?action=getkmb_routebound_passenger_info&routeno=";

    /**
     * Sends each URL with the URL itself as the request's extra and returns the results keyed by
     * that extra. Duplicate URLs share one key, so the reply count would never reach urls.length
     * and the wait condition would never hold.
     */
    private static Map<Object, RequestResult> request(String... urls)
    {
        Map<Object, RequestResult> results = new ConcurrentHashMap<>();
        for (String url : urls)
            ConnectionManager.getInstance().executeRequest(url, r -> results.put(r.extra, r), 60000, 0, url, false);
        waitUntil("the replies", () -> results.size() == urls.length);
        return results;
    }

    @Test
    public void anAppOlderThanTheServerAcceptsGetsTheUpdatePromptWhoseOkOpensTheUpdatePage()
    {
        Application app = RuntimeEnvironment.getApplication();
        // An installed version of 0.9.0 makes the app older than the 1.0.0 the server offers, and
        // that triggers the prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        MainHomeActivity home = launchToMain(true);
        waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = dialog();
        assertEquals("Version 1.0.0 of the app is available (this is 0.9.0). Install it now?", shadowOf(prompt).getMessage().toString());
        assertEquals("Cancel", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // OK must open the app's store page through ACTION_VIEW.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.seltevex.kmb.mobile", open.getDataString());
    }

    @Test
    public void aReplyWhoseCacheTimeIsNoNumberStillReachesItsCallback()
    {
        // A reply built by hand and passed to handleResponse directly, without any request. Code 0
        // is set so that the callback's check sees a success.
        RequestResult reply = RequestResult.create("{\"responsecode\":0,\"responsemsg\":\"\",\"apicachetime\":\"\"}".getBytes(), 1, 1, NOTICES, 0, null);
        reply.code = 0;
        AtomicBoolean answered = new AtomicBoolean();
        ConnectionManager.getInstance().handleResponse(reply, r -> answered.set(r.code == 0), false, null);
        waitUntil("the callback", answered::get);
    }

    @Test
    @Config(shadows = ShadowSettings.ShadowSecure.class)
    public void onADeviceWithoutAnAndroidIdTheListAndItsBannerShowAndRequestsCarryAnInstallationId()
    {
        P2PSearchActivity p2p = (P2PSearchActivity) tab(launchToMain(true), "Module1");
        ListView list = p2p.findViewById(R.id.mainlist);
        waitUntil("the banner row", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.adBannerMain) != null);
        // The id must be 32 characters long and appear in a request as a whole deviceid value,
        // ended by &.
        String id = InstallationId.getInstallationId(p2p);
        assertEquals(32, id.length());
        assertTrue(ReplacementServer.requests.toString().contains("deviceid=" + id + "&"));
    }

    @Test
    public void aBadBodyGivesCode101AndWithTheServerDownNetworkTaskEndsInOnFinishedAndConnectionManagerInCode1()
    {
        launchToMain(true);
        // the stop picture is an image, not the JSON ConnectionManager reads
        String image = "http://www.transit.example/chi/img.php?file=CS01";
        // A reply that cannot be read as JSON is reported as code 101.
        assertEquals(101, request(image).get(image).code);

        // With the server stopped, NetworkTask must end in onFinished alone, and ConnectionManager
        // must report code 1. The finally block restarts the server so that later tests find it
        // running.
        ReplacementServer.stop();
        try
        {
            AtomicBoolean finished = new AtomicBoolean(), result = new AtomicBoolean();
            UpdateTask task = new UpdateTask();
            task.url = "http://datafeed.transit.example:1933/GetData.ashx?type=Server_T";
            new NetworkTask(new UpdateListener() {
                public void onResult(UpdateTask t) { result.set(true); }
                public void onFinished() { finished.set(true); }
            }, task).execute();
            waitUntil("onFinished", finished::get);
            assertFalse(result.get());

            assertEquals(1, request(NOTICES + "2&boundno=1").get(NOTICES + "2&boundno=1").code);
        }
        finally
        {
            ReplacementServer.start();
        }
    }
}
