/*
 * Receives Cloud to Device Messaging broadcasts and keeps registration state in static fields
 * shared by every instance and caller. register() sends a REGISTER request to the service. The
 * answer comes back later as a REGISTRATION broadcast, which updates registrationId and registered
 * and reports them to listener. A RECEIVE broadcast with a "message" extra becomes a status-bar
 * notification that opens MainHomeActivity with the text as "payload".
 */
package com.seltevex.kmb.mobile.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.R;

public class C2DMEngine extends BroadcastReceiver {

	
	/**
	 * Empty when not registered; set only from a successful REGISTRATION reply.
	 */
	public static String registrationId = "";

	public static boolean registered = false;

	/**
	 * Called with (registered, registrationId) after each REGISTRATION broadcast, and from
	 * register() when already registered; null means nobody is told.
	 */
	public static ResultCallback listener = null;

	/**
	 * Serves as both the notification id and the PendingIntent request code, and goes up by one
	 * after each notification.
	 */
	private static int notificationCounter = 0;
	
	public static PushType pushProvider = PushType.GCM;
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistrationIntent(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessageIntent(context, intent);
		}
	}

	private void handleRegistrationIntent(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
    	// Checks run in this order, so an error wins over unregistered, and both win over a new
    	// id. A reply with none of the three leaves the state as it was, yet the listener is still
    	// called with it.
    	if (intent.getStringExtra("error") != null) {
    		C2DMEngine.registrationId = "";
    		C2DMEngine.registered = false;
    	} else if (intent.getStringExtra("unregistered") != null) {
    		C2DMEngine.registrationId = "";
    		C2DMEngine.registered = false;
    	} else if (registrationId != null) {
    		C2DMEngine.registrationId = registrationId;
    		C2DMEngine.registered = true;
    	}
    	
    	if (listener != null) {
    		listener.onResult(C2DMEngine.registered, C2DMEngine.registrationId);
    	}
	}
	
	public static final void register(Context context, String senderEmail) {
		// Once registered, no new request is sent; the cached id goes straight to the listener.
		if (!registered) {
	    	Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    	registrationIntent.setPackage("com.seltevex.kmb.mobile");
	    	// The "app" extra is a PendingIntent that lets the service identify this application;
	    	// "sender" names the account allowed to send messages to it.
	    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
	    	registrationIntent.putExtra("sender", senderEmail);
	    	context.startService(registrationIntent);		
		} else {
			if (listener != null) {
				listener.onResult(registered, registrationId);
			}
		}
	}
	
	private void handleMessageIntent(Context context, Intent intent) {
    	Bundle extras = intent.getExtras();
        if (extras != null) {
        	// Messages without a "message" extra raise no notification.
        	if(extras.getString("message")!=null){
        		Log.v("C2DMEngine",""+extras.toString());
        		showNotification(context, MainHomeActivity.class, R.drawable.notification_icon,
        			"KMB", extras.getString("message"), true);
        	}

        	if (listener != null) {
        		
	        }        	
        }
	}

	public static void showNotification(Context context,
			Class intentClass, int icon, String tickerText,
			String content, boolean isSound) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, intentClass);
		intent.putExtra("payload", content);

		// The notification's id as request code gives each notification its own payload; a reused id
		// replaces that notification, so its intent takes the new payload.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationCounter,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
		.setContentTitle(tickerText)
		.setContentText(content)
		.setSmallIcon(
				R.drawable.notification_icon).setWhen(
				System.currentTimeMillis()).setContentIntent(pendingIntent)
				.build();

		// From Ice Cream Sandwich on, the notification is ongoing and is not removed by clearing
		// all notifications.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR
				| Notification.FLAG_HIGH_PRIORITY;
		}

		// isSound only adds auto-cancel, which removes the notification when it is tapped; the
		// sound below is set in every case.
		if (isSound) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		notification.sound = Uri.parse("android.resource://com.seltevex.kmb.mobile/raw/received");

		notificationManager.notify(
				notificationCounter++, notification);
	}
}
