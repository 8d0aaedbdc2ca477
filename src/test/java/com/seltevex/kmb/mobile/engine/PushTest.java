package com.seltevex.kmb.mobile.engine;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.PushServiceStandIn;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4 push: registration reported to the server, a push message shown as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    @Test
    public void theTokenReachesTheServerAndAMessageShowsANotificationThatOpensTheApp()
    {
        ReplacementServer.clearLogs();
        C2DMEngine.registered = false; // a new install: no registration kept from an earlier test
        launchToMain(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        // the device's push service (a stand-in) answers the request with a REGISTRATION broadcast
        Robolectric.buildService(PushServiceStandIn.class, register).create().startCommand(0, 1);
        waitUntil("the token to reach registergcm", () -> ReplacementServer.tokens.contains(C2DMEngine.registrationId));
        assertTrue(C2DMEngine.registered);

        // a push message, delivered by the push service
        PushServiceStandIn.sendMessage(app, "Route 2 diverted");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Route 2 diverted", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainHomeActivity.class.getName(), open.getComponent().getClassName());

        // a second message: each notification opens the app with its own message
        PushServiceStandIn.sendMessage(app, "Route 5C resumes");
        waitUntil("the second notification", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        for (Notification each : shadowOf(notifications).getAllNotifications())
            assertEquals(String.valueOf(shadowOf(each).getContentText()), shadowOf(each.contentIntent).getSavedIntent().getStringExtra("payload"));
    }
}
