package com.seltevex.cache;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.stubs.ReplacementServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer: ConnectionManager's requests and prompts, and the failures NetworkTask and ConnectionManager report. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
    private static final String NOTICES = "http://webservice.example/v2_20111215/api.php?action=getkmb_routebound_passenger_info&routeno=";

    private static Map<Object, RequestResult> request(String... urls)
    {
        Map<Object, RequestResult> results = new ConcurrentHashMap<>();
        for (String url : urls)
            ConnectionManager.getInstance().executeRequest(url, r -> results.put(r.extra, r), 60000, 0, url, false);
        waitUntil("the replies", () -> results.size() == urls.length);
        return results;
    }

    @Test
    public void aNoticesRequestGivesThatRoutesNoticesAndAnUnknownRouteNone() throws Exception
    {
        launchToMain(true);
        Map<Object, RequestResult> results = request(NOTICES + "2&boundno=1", NOTICES + "99Z&boundno=1");

        RequestResult route2 = results.get(NOTICES + "2&boundno=1");
        assertEquals(0, route2.code);
        JSONArray notices = route2.json.getJSONArray("response");
        assertEquals(1, notices.length());
        assertEquals("2", notices.getJSONObject(0).getString("krbpiid_routeno"));
        assertTrue(notices.getJSONObject(0).getString("kpi_title").startsWith("Route 2:"));
        assertTrue(route2.json.getString("urlprefix").startsWith("http://"));

        RequestResult unknown = results.get(NOTICES + "99Z&boundno=1");
        assertEquals(0, unknown.code);
        assertEquals(0, unknown.json.getJSONArray("response").length());
    }

    @Test
    public void a10002ReplyShowsTheUpdateDialogWhoseOkOpensTheUpdatePage() throws Exception
    {
        MainHomeActivity home = launchToMain(true);
        String body = "{\"responsecode\":10002,\"responsemsg\":\"A new version is required.\",\"actionurl\":\"market://details?id=a\",\"targeturl\":\"market://details?id=b\"}";
        RequestResult reply = RequestResult.create(body.getBytes(), 1, 1, NOTICES, 0, null);
        reply.code = 0;
        ConnectionManager.getInstance().handleResponse(reply, r -> {}, false, null);
        AlertDialog prompt = dialog();
        assertEquals("A new version is required.", shadowOf(prompt).getMessage().toString());
        assertEquals("Cancel", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=a", shadowOf(home).getNextStartedActivity().getDataString());

        ApiConfig.handleResponse(home, new JSONObject(body));
        prompt = dialog();
        assertEquals("A new version is required.", shadowOf(prompt).getMessage().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=b", open.getDataString());
    }

    @Test
    public void aBadBodyGivesCode101AndWithTheServerDownNetworkTaskEndsInOnFinishedAndConnectionManagerInCode1()
    {
        launchToMain(true);
        // the stop picture is an image, not the JSON ConnectionManager reads
        String image = "http://www.transit.example/chi/img.php?file=CS01";
        assertEquals(101, request(image).get(image).code);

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
