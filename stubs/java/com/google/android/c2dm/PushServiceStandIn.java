// Stands in for the device's push service (registration and delivery through the c2dm intents), which
// cannot be had here: it answers the app's REGISTER request with a REGISTRATION broadcast carrying a
// token it makes, and delivers push messages to the app as RECEIVE broadcasts.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushServiceStandIn extends Service {
    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** One token per app package and sender, kept for repeated registrations. */
    private static final Map<String, String> TOKENS = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && REGISTER.equals(intent.getAction())) register(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Answers a REGISTER request: a REGISTRATION broadcast to the requesting package (named by the
     * "app" PendingIntent extra, else the request's package) with extra registration_id, or with
     * error=INVALID_SENDER when the request names no sender. Returns the token, or null.
     */
    public static String register(Context context, Intent request) {
        PendingIntent app = request.getParcelableExtra("app");
        String pkg = app != null && app.getCreatorPackage() != null ? app.getCreatorPackage()
                : request.getPackage() != null ? request.getPackage() : context.getPackageName();
        String sender = request.getStringExtra("sender");
        Intent reply = new Intent(REGISTRATION).setPackage(pkg).addCategory(pkg);
        String token = null;
        if (sender == null || sender.isEmpty()) {
            reply.putExtra("error", "INVALID_SENDER");
        } else {
            synchronized (TOKENS) {
                token = TOKENS.computeIfAbsent(pkg + "|" + sender, k -> UUID.randomUUID().toString());
            }
            reply.putExtra("registration_id", token);
        }
        context.sendBroadcast(reply);
        return token;
    }

    /** Delivers a push message to the context's package: a RECEIVE broadcast with extra "message". */
    public static void sendMessage(Context context, String message) {
        String pkg = context.getPackageName();
        context.sendBroadcast(new Intent(RECEIVE).setPackage(pkg).addCategory(pkg).putExtra("message", message));
    }
}
