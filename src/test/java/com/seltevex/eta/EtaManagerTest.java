package com.seltevex.eta;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;

import com.seltevex.kmb.mobile.MainHomeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Arrival times (geteta) asked through EtaManager as the screens ask them. */
@RunWith(RobolectricTestRunner.class)
public class EtaManagerTest
{
    @Test
    public void aStopsArrivalTimesFollowTheClockAndTheStopsPlaceOnTheRoute() throws Exception
    {
        MainHomeActivity home = launchToMain(true);
        Map<String, JSONArray> replies = new ConcurrentHashMap<>();
        Map<String, EtaRequest> requests = new ConcurrentHashMap<>();
        EtaManager.getInstance().setListener((list, type, extra) -> {
            if (type != EtaRequestType.ETAPUSH || list == null) return;
            requests.put(((EtaRequest) extra).stopCode, (EtaRequest) extra);
            replies.put(((EtaRequest) extra).stopCode, list);
        });
        long now = System.currentTimeMillis();
        // route 81 bound 1: Argyle Street is its first stop, Wong Tai Sin Temple its third
        EtaManager.getInstance().subscribeEta(home, "81", "1", "MK02", "0");
        EtaManager.getInstance().subscribeEta(home, "81", "1", "WT01", "2");
        waitUntil("both stops' arrival times", () -> replies.size() == 2);

        List<Long> first = upcoming(replies.get("MK02"), now), later = upcoming(replies.get("WT01"), now);
        assertEquals(3, first.size());
        assertEquals(3, later.size());
        assertNotEquals("a stop further on is passed at other times", first, later);
        // the reply's "updated", which the screens send back to wait for newer times, under each name they read it by
        EtaRequest asked = requests.get("WT01");
        assertTrue(asked.updateTime > 0);
        assertEquals(asked.updateTime, asked.updateSeq);
        assertEquals(asked.updateTime, asked.requestTime);
    }

    /** The expiry times of the arrivals, checked to be after now, in order, each with its HH:mm. */
    private static List<Long> upcoming(JSONArray list, long now) throws Exception
    {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stamp.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < list.length(); i++)
        {
            JSONObject eta = list.getJSONObject(i);
            long ex = stamp.parse(eta.getString("ex")).getTime();
            assertTrue("not yet passed: " + eta, ex > now);
            assertTrue("in order: " + list, times.isEmpty() || ex > times.get(times.size() - 1));
            assertTrue(eta.getString("t").matches("\\d\\d:\\d\\d"));
            times.add(ex);
        }
        return times;
    }
}
