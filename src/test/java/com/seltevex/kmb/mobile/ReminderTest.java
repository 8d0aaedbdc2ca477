package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.interchange.InterchangeResultActivityGroup;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J28 setting an alighting alert from a stop list, J29 the reminder screen and its service. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest
{
    // the stops of route 2 towards Tsim Sha Tsui: Cheung Sha Wan Plaza, Sham Shui Po, Mong Kok, Yau Ma Tei, Jordan, Star Ferry
    static final double[][] ROUTE_2_OUT = {{22.336, 114.1425}, {22.3307, 114.15451}, {22.3193, 114.1694}, {22.3094, 114.1701}, {22.3049, 114.1717}, {22.294, 114.1686}};
    static final String TONE_RAW = "android.resource://com.seltevex.kmb.mobile/raw/received", TONE_SYSTEM = "content://settings/system/notification_sound";

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs()
    {
        return app().getSharedPreferences("KMB", Context.MODE_PRIVATE);
    }

    /** From the launch: route 2 towards Tsim Sha Tsui from the route-number tab, the bell on Star Ferry, confirmed. */
    static ReminderActivity alertAtStarFerry()
    {
        MainHomeActivity home = launchToMain(true);
        home.onClick(home.tabButton2);
        ListView routes = tab(home, "Module2").findViewById(R.id.searchNumberListView);
        waitUntil("the routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        int pos = 0;
        while (!(((HashMap) routes.getAdapter().getItem(pos)).get("busNo").equals("2") && ((HashMap) routes.getAdapter().getItem(pos)).get("bound").equals("2"))) pos++;
        routes.performItemClick(null, pos, 0);
        Activity list = follow(tab(home, "Module2"), P2PResultActivityGroup.class).getLocalActivityManager().getActivity("Module5");
        ListView stops = list.findViewById(R.id.resultListView);
        waitUntil("the stops", () -> stops.getAdapter() != null && stops.getAdapter().getCount() > 5);
        View starFerry = stops.getAdapter().getView(5, null, stops);
        assertTrue(text(starFerry).contains("Star Ferry"));
        starFerry.findViewById(R.id.bellBtn).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        return follow(list, ReminderActivity.class);
    }

    /** The ReminderService start the screen asked for. */
    static Intent startedService()
    {
        Intent[] started = new Intent[1];
        waitUntil("the reminder service to start", () -> {
            Intent i = shadowOf(app()).getNextStartedService();
            while (i != null && !ReminderService.class.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()))
                i = shadowOf(app()).getNextStartedService();
            started[0] = i;
            return i != null;
        });
        return started[0];
    }

    @Test
    public void theBellOfARouteListStoresTheAlertAndOpensTheReminderScreen() throws Exception
    {
        ReminderActivity reminder = alertAtStarFerry();
        assertEquals("2", prefs().getString("REMINDER_BUSNO", ""));
        assertEquals("2", prefs().getString("REMINDER_BUSBOUND", ""));
        assertEquals("5", prefs().getString("REMINDER_BUSSEQ", ""));
        JSONArray history;
        try (FileInputStream in = reminder.openFileInput("BusHistory.txt"))
        {
            history = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
        assertEquals(1, history.length());
        JSONObject entry = history.getJSONObject(0);
        assertEquals("TS01 Star Ferry 5 false", entry.getString("ShopCode") + " " + entry.getString("StopName") + " " + entry.getString("seq") + " " + entry.getBoolean("on"));
        // the stop's alert from getalightbusstopad
        waitUntil("the stop's alert", () -> prefs().getString("REMINDER_EXTRA", "").equals("Mind the steps to the ferry pier."));
        assertEquals("[2] ", prefs().getString("REMINDER_PREFIX", ""));

        // the reminder screen: the route's stops with Star Ferry marked, and its box starts the service
        waitUntil("the stops", () -> reminder.stations.size() == 6);
        assertTrue(text(reminder.getWindow().getDecorView()).startsWith("Back\n2 to Star Ferry\n"));
        for (int i = 0; i < 6; i++)
            assertEquals(i == 5 ? View.VISIBLE : View.INVISIBLE, reminder.stationAdapter.getView(i, null, reminder.stationList).findViewById(R.id.alert_getoff_ImageView).getVisibility());
        assertEquals(ReminderService.class.getName(), startedService().getComponent().getClassName());
        assertTrue(reminder.gpsCheckBox.isChecked());

        // the map drawer pins each stop once, however often it is opened
        for (int k = 0; k < 2; k++)
        {
            ReminderStationAdapter before = reminder.stationAdapter;
            reminder.showMapClick(reminder.showMapButton);
            waitUntil("the stops for the map", () -> reminder.stationAdapter != before);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(reminder.stationDrawer.isOpened());
            assertEquals(6, markers(reminder).size());
            reminder.showMapClick(reminder.showMapButton);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    private static List<?> markers(ReminderActivity reminder)
    {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(reminder, "googleMap"), "markers");
    }

    @Test
    public void theBellOfTheInterchangeListSetsTheReminderToo()
    {
        MainHomeActivity home = launchToMain(true);
        // an earlier alert's texts, as its stop's alert left them
        prefs().edit().putString("REMINDER_EXTRA", "Check-in counters are on the floor above.").putString("REMINDER_PREFIX", "[A21] ").putString("REMINDER_RSAMID", "7").commit();
        // as the interchange results leave it: route 2 from Tsim Sha Tsui to Mong Kok (seq 3), then 81 from Argyle Street to Sha Tin
        RouteSelection.GET_ON = "TST";
        RouteSelection.GET_OFF = "ST";
        RouteSelection.firstRouteNo = "2";
        RouteSelection.firstBound = "1";
        RouteSelection.firstInterchangeStop = "3";
        RouteSelection.secondRouteNo = "81";
        RouteSelection.secondBound = "1";
        RouteSelection.interchangeIndex = "0";
        InterchangeResultActivityGroup group = Robolectric.buildActivity(InterchangeResultActivityGroup.class, new Intent(home, InterchangeResultActivityGroup.class)).setup().get();
        Activity list = group.getLocalActivityManager().getActivity("Module9");
        ListView stops = list.findViewById(R.id.interchange_listview);
        View bell = null;
        for (int i = 0; i < stops.getAdapter().getCount() - 1 && bell == null; i++)
        {
            View row = stops.getAdapter().getView(i, null, stops);
            if (row.findViewById(R.id.bellBtn).getVisibility() == View.VISIBLE) bell = row.findViewById(R.id.bellBtn);
        }
        bell.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ReminderActivity reminder = follow(list, ReminderActivity.class);
        waitUntil("the reminder's box", () -> reminder.gpsCheckBox.isChecked());
        assertEquals("81 1 4", prefs().getString("REMINDER_BUSNO", "") + " " + prefs().getString("REMINDER_BUSBOUND", "") + " " + prefs().getString("REMINDER_BUSSEQ", ""));
        assertEquals("", prefs().getString("REMINDER_EXTRA", "x") + prefs().getString("REMINDER_PREFIX", "x") + prefs().getString("REMINDER_RSAMID", "x"));
    }

    @Test
    public void theServiceFollowsTheBusAndAlertsTwoStopsBeforeOneBeforeAndAtTheStop()
    {
        tones();
        // the tones chosen in the settings: a system sound two stops before, the app's one stop before, none at the stop
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("arrive_ringtone_2", TONE_SYSTEM)
            .putString("arrive_ringtone_1", TONE_RAW).putString("arrive_ringtone", "NULL").putInt("vibrate_duration_1", 4).commit();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReminderActivity reminder = alertAtStarFerry();
        ReminderService service = Robolectric.buildService(ReminderService.class, startedService()).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Alighting alert is on. You will be reminded before your stop.", alert(shadowOf(service).getLastForegroundNotification()));

        // the bus passes Cheung Sha Wan, Sham Shui Po and Mong Kok: the screen's bus mark follows, no alert yet
        for (int k = 0; k < 3; k++) at(ROUTE_2_OUT[k]);
        assertEquals(2, reminder.currentIndex);
        assertEquals(View.VISIBLE, reminder.stationAdapter.getView(2, null, reminder.stationList).findViewById(R.id.alert_bus_ImageView).getVisibility());
        assertNull(shadowOf(service.mp).getDataSource());

        at(ROUTE_2_OUT[3]);
        assertEquals("Approaching Yau Ma Tei Station. Your stop is two stops away.", alert(shadowOf(service).getLastForegroundNotification()));
        assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE_SYSTEM)), shadowOf(service.mp).getDataSource());
        at(ROUTE_2_OUT[4]);
        Notification oneBefore = shadowOf(service).getLastForegroundNotification();
        assertEquals("Approaching Jordan Road. Your stop is next. Please get ready to alight.", alert(oneBefore));
        assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE_RAW)), shadowOf(service.mp).getDataSource());
        assertEquals(4000, oneBefore.vibrate[1]);
        assertEquals(4, reminder.currentIndex);

        // at the stop: the alert with the stop's own text; with no tone the reminder ends at once,
        // and the screen's box is unchecked, which clears the reminder and closes the screen
        at(ROUTE_2_OUT[5]);
        assertEquals("[2] Arriving at Star Ferry. This is your stop. Mind the steps to the ferry pier.", alert(shadowOf(notifications).getNotification(64338954)));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(reminder.gpsCheckBox.isChecked());
        assertTrue(reminder.isFinishing());
        assertEquals("", prefs().getString("REMINDER_BUSNO", "x"));
        assertEquals(ReminderService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // the earlier tones' stop tasks would end the next test's reminder five seconds on
        service.soundStopTimer.cancel();
    }

    /** The tones a device can play: the app's own and the system's notification sound. */
    private static void tones()
    {
        for (String tone : new String[] {TONE_RAW, TONE_SYSTEM})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(tone)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void at(double[] stop)
    {
        at(stop, 20);
    }

    /** A GPS fix this accurate (m) there, and what it brings on the main thread. */
    private static void at(double[] place, float accuracy)
    {
        shadowOf(locationManager()).simulateLocation(NearByTest.fix(LocationManager.GPS_PROVIDER, place, accuracy));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert(Notification n)
    {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void theServiceTakesOnlyCloseAccurateFixesAndNeverGoesBack()
    {
        tones();
        launchToMain(true);
        prefs().edit().putString("REMINDER_BUSNO", "2").putString("REMINDER_BUSBOUND", "2").putString("REMINDER_BUSSEQ", "5").commit();
        // the tone two stops before has since been deleted from the device: the alert still comes
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("arrive_ringtone_2", "content://media/internal/audio/media/404").commit();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
        int[] index = {-99};
        app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { index[0] = i.getIntExtra("currentIndex", -99); }
        }, new android.content.IntentFilter("SERVICE_IDENTIFIER"), Context.RECEIVER_NOT_EXPORTED);

        // at Yau Ma Tei but 300 m accurate: ignored; 250 m: taken, two stops before the stop
        at(ROUTE_2_OUT[3], 300);
        assertEquals("a first fix is reported but not placed on the route", -2, index[0]);
        at(ROUTE_2_OUT[3], 250);
        assertEquals(3, index[0]);
        Notification twoBefore = shadowOf(service).getLastForegroundNotification();

        // back at Mong Kok, or 1.2 km off the route beyond Star Ferry: the bus stays at Yau Ma Tei, no alert
        at(ROUTE_2_OUT[2]);
        at(new double[] {22.2832, 114.1686});
        assertEquals(3, index[0]);
        assertSame(twoBefore, shadowOf(service).getLastForegroundNotification());
        // a fix 900 m from Star Ferry still counts as near it
        at(new double[] {22.2859, 114.1686});
        assertEquals(5, index[0]);
        // the stop's tone plays for its five seconds, then the reminder ends and is cleared
        waitUntil("the reminder to end", () -> index[0] == -3 && prefs().getString("REMINDER_BUSNO", "x").isEmpty());
        service.soundStopTimer.cancel();
    }
}
