/*
 * Runs as a started Android service that follows the device's position along one bus route and
 * alerts the rider as the chosen alighting stop draws near. onCreate reads the route number, bound
 * and stop sequence from shared preferences. It loads the route's stops from the database into a
 * list of maps through buildStationList. It then registers for GPS fixes itself and for network
 * fixes through a helper listener, and starts a two-hour one-shot timer and a fifteen-second
 * periodic timer. Each fix in onLocationChanged finds the nearest stop; reaching two stops before,
 * one stop before or the alighting stop itself shows a notification with sound and vibration.
 * Progress is broadcast under one fixed action string, and stopReminder or onDestroy remove the
 * timers and listeners and clear the IS_REMINDING flag.
 */
package com.seltevex.kmb.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;

import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

public class ReminderService extends Service implements LocationListener{
	/**
	 * Route number, bound and alighting stop sequence, loaded in onCreate from the profile
	 * preferences; busSeq must be integer text because buildStationList parses it with
	 * Integer.parseInt, which throws otherwise.
	 */
	public String busNo="";
	public String busBound="";
	public String busSeq="";
	/**
	 * One HashMap per stop in stop_seq order, so list position follows route order; the index
	 * comparisons in onLocationChanged depend on that order.
	 */
	private ArrayList stations;
	/**
	 * Position in stations of the stop whose stop_seq equals busSeq; it stays -1 when no row
	 * matches, and then no alert index can ever equal currentIndex.
	 */
	private int getOffIndex=-1;
	/**
	 * Highest nearest-stop index reached so far; it starts at -1 and only grows, so each alert
	 * fires at most once per service instance and is skipped if a fix jumps past it.
	 */
	private int currentIndex;
	public void appendLog(String text)
	{       
	}
	public void onReminderStopped()
	{
	}
	public void onRouteLoaded()
	{
	}
	private NotificationManager notificationManager;
	/**
	 * When true, GPS is not requested in onCreate; onLocationChanged requests it and clears the
	 * flag once a fix comes within 2000 m of the alighting stop or either of the two stops before
	 * it.
	 */
	boolean powerSavingMode=false;
	/**
	 * timeoutTimer runs ReminderServiceStatusTask once after two hours, periodicTimer runs
	 * NetworkRestartTask every 15 s, and soundStopTimer runs PlaybackStopTask 5 s after each alarm
	 * sound.
	 */
	Timer timeoutTimer;
	Timer periodicTimer;
	Timer soundStopTimer;
    Vibrator vibrator;

    /**
     * Limits the per-fix status broadcast in onLocationChanged to at most one every 15 seconds.
     */
    long lastBroadcastTime;
    /**
     * Wall-clock milliseconds of the latest non-null fix.
     */
    long lastLocationTime;
    boolean destinationReached;
    
    /**
     * Intent action used for every status broadcast; receivers tell events apart by the "action"
     * extra, and "currentIndex" is -2 before any stop is matched and -3 once the service stops.
     */
    private String actionName="SERVICE_IDENTIFIER";
    /**
     * Current player; playAlarm replaces it for each custom sound, and onDestroy and stopReminder
     * stop it if it is playing.
     */
    MediaPlayer mp;
    
    /**
     * Promotes the service to foreground with id 11, replacing any earlier foreground
     * notification, and opens ReminderActivity as single-top when tapped. playSound
     * "DEFAULT_SOUND" uses the system defaults, "NULL" plays nothing, and any other string is
     * played as a URI through playAlarm. The vibration pattern waits 10 ms and then vibrates for
     * duration seconds; for example duration 2 gives {10, 2000}.
     */
    private void showForegroundNotification(String message, String playSound, int duration)
    {
		String notificationText=message.toString();
		
        Intent notificationIntent = new Intent(this, ReminderActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(this)
		        .setContentTitle(getText(R.string.app_name))
		        .setContentText(notificationText)
		        .setSmallIcon(R.drawable.notification_icon)
		        .setWhen(System.currentTimeMillis())
		        .setContentIntent(contentIntent)
		        .build();
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)  {
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_HIGH_PRIORITY;
		}

        if(playSound.equals("DEFAULT_SOUND"))
        {
        	notification.defaults = Notification.DEFAULT_ALL;
        }
        else if(!playSound.equals("NULL"))
        {
        	playAlarm(playSound);
        }

        long[] vibrate = new long[2];
        vibrate[0] = 10;
        vibrate[1] = duration * 1000 ;	

        notification.vibrate = vibrate;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The foreground notification uses id 11 and the final arrival alert uses notificationId,
		// so the two never replace each other.
		startForeground(11,notification);
    }
    
    /**
     * Posts the arrival alert through NotificationManager under the fixed notificationId, so a
     * later call replaces an earlier one, and it opens MainHomeActivity when tapped. It follows
     * the same sound and vibration rules as showForegroundNotification, except that "NULL" also
     * ends the reminder at once through stopReminder.
     */
    private void showNotification(String message, String playSound, int duration) {
		String notificationText=message.toString();
		
        Intent notificationIntent = new Intent(this, MainHomeActivity.class);
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Log.v("KMB","addNotification");
		
		Notification notification = new NotificationCompat.Builder(this)
		        .setContentTitle(getText(R.string.app_name))
		        .setContentText(notificationText)
		        .setSmallIcon(R.drawable.notification_icon)
		        .setWhen(System.currentTimeMillis())
		        .setContentIntent(contentIntent)
		        .build();
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)  {
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_HIGH_PRIORITY;
		} 		

        if(playSound.equals("DEFAULT_SOUND"))
        {
        	notification.defaults = Notification.DEFAULT_ALL;
        }
        else if(!playSound.equals("NULL"))
        {
        	playAlarm(playSound);
        }
                	
        long[] vibrate = new long[2];
        vibrate[0] = 10;
        vibrate[1] = duration * 1000 ;	

        notification.vibrate = vibrate;
        notificationManager.notify(notificationId, notification);
        if(playSound.equals("NULL"))
        {
        	Log.v("KMB","soundUri.equals(\"DEFAULT_SOUND\")");
        	stopReminder();
        }
    }
    
	final Handler handler = new LocationRestartHandler(this);
	  
    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }

    @Override
    public void onCreate() {  
    	
		Log.v("ReminderService","Reminder Provider Start : onCreate = "+currentIndex);
	    
	    // Applies the saved reminder language (default en, GB) to the process default locale and
	    // this context's resources, so later getString and getStationName calls follow it.
	    SharedPreferences reminderLanguage = getSharedPreferences("reminderLanguage", Context.MODE_PRIVATE);						
	    Locale reminderLocale = new Locale(reminderLanguage.getString("language", "en"),reminderLanguage.getString("country", "GB"));
	    Locale.setDefault(reminderLocale);
	    Configuration config = new Configuration();
	    config.locale = reminderLocale;
	    
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		lastLocationTime=0;
		lastBroadcastTime=0;
		currentIndex=-1;
		
		Log.v("ReminderService","Reminder Provider Start : onCreate 1 = "+currentIndex);

	    // MODE_MULTI_PROCESS is used so that other processes reading the profile preferences see
	    // these edits.
	    SharedPreferences profile = getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS);
	    
	    busNo=profile.getString("REMINDER_BUSNO", "");
	    busBound=profile.getString("REMINDER_BUSBOUND", "");	
	    busSeq=profile.getString("REMINDER_BUSSEQ", "");
	    
		Editor editor = profile.edit();

		// Marks a reminder as active; onDestroy and stopReminder set it back to false.
		editor.putBoolean("IS_REMINDING", true);
		editor.commit();

    	currentIndex = -1;
    	destinationReached=false;
    	mp=new MediaPlayer();
    	soundStopTimer= new Timer();		
        vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);	    	
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
        String strRingtonePreference = prefs.getString("arrive_ringtone_2", "DEFAULT_SOUND");

		// Cancels any earlier arrival alert, then goes foreground at once with no sound and a 3 s
		// vibration value.
		notificationManager.cancel(notificationId);
		showForegroundNotification(getString(R.string.GeffOfBusViewController_alertText_alearyGetOff),"NULL",3);

		Log.v("ReminderService","strRingtonePreference: "+strRingtonePreference);
        
		database=DatabaseHelper.getInstance();
		
		// Joins the route's stops to their stop info where subarea equals stop_code, filtered by
		// route and bound and ordered by stop_seq; buildStationList also sets getOffIndex while it
		// reads the rows.
		stations=buildStationList(database.rawQuery("select * from kmb_routestopfile join kmb_rs_stopinfo on (kmb_routestopfile.subarea =  kmb_rs_stopinfo.stop_code  )where  kmb_routestopfile.route_no = '"+busNo+"' and kmb_routestopfile.bound = '"+busBound+"'  order by stop_seq asc"));			
		
		onRouteLoaded();
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		networkListener = new ReminderServiceLocationListener(this);

		// Zero minimum time and distance deliver every network fix to the helper listener; GPS
		// fixes come to this service directly.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);	
		
		if(!powerSavingMode)
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);	
		}
		else
		{
			Log.v("ReminderService","Reminder GPS not started, in power saving mode");
		}
		
		timeoutTimer = new Timer();
		ReminderServiceStatusTask decayTask = new ReminderServiceStatusTask(this);
		// One-shot task after 1000*60*60*2 = 7,200,000 ms, that is two hours.
		timeoutTimer.schedule(decayTask, (1000 * 60 * 60 * 2));
		
        // Cancels any earlier periodic timer before replacing it, so only one NetworkRestartTask
        // schedule runs.
        if(periodicTimer!=null)
        {
        	periodicTimer.cancel();
        	periodicTimer.purge();
        }
        
		periodicTimer = new Timer();
		NetworkRestartTask periodicTask = new NetworkRestartTask(this);
		// First run after 15,000 ms, then every 15,000 ms.
		periodicTimer.schedule(periodicTask,  (1000 * 15),  (1000 * 15));
    }
    
	LocationListener networkListener;
	LocationManager locationManager;
	
	private DatabaseHelper database=null;

	/**
	 * Tears down what onCreate set up: notifications, timers, playback and both location
	 * listeners, then sets IS_REMINDING to false. Unlike stopReminder, it sends no broadcast and
	 * leaves REMINDER_BUSNO and REMINDER_BUSBOUND in place.
	 */
	@Override
	public void onDestroy()
	{
		notificationManager.cancelAll();
		if(timeoutTimer!=null)
		{
			timeoutTimer.cancel();
			timeoutTimer.purge();
		}
  		if(periodicTimer!=null)
		{
  			periodicTimer.cancel();
  			periodicTimer.purge();
		}
  		Log.v("ReminderService","Reminder Provider Start : onDestroy");			    
  		if(mp.isPlaying())
		{
  			mp.stop();
		}
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(this);
		onReminderStopped();
		
	    SharedPreferences profile = getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS);
	    Editor editor = profile.edit();
	    editor.putBoolean("IS_REMINDING", false);
		editor.commit();
		super.onDestroy();
		
		Log.v("ReminderService","Reminder onDestroy");
	}
	
	/**
	 * Returns the first element Location.distanceBetween writes, which is the distance in meters.
	 */
	public double distanceMeters(double lat1, double lng1,double lat2,double lng2)
	{
		float[] results=new float[1] ;
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
	
    /**
     * Handles each fix in order: a throttled status broadcast, an accuracy check, an optional GPS
     * wake-up, and then nearest-stop matching with alerts. Fixes with negative accuracy stop after
     * logging, and fixes worse than 250 m stop before matching.
     */
    @Override
    public void onLocationChanged(Location location) {
    	
    	if(location==null)
    		return;

		ApiConfig.logGps(this,location);
    	
    	long currentTime=new java.util.Date().getTime();

    	// For example, with the last broadcast at t and a fix at t+10 s, no broadcast is sent; a
    	// fix at t+16 s sends one and resets the clock. A currentIndex of -1 is sent as -2.
    	if(currentTime-lastBroadcastTime>(1000*15))
    	{
    		Log.v("ReminderService","Reminder  sendBroadcast "+currentIndex);
            Intent broadcastIntent = new Intent(actionName);
            if(currentIndex==-1)
            {
            	broadcastIntent.putExtra("currentIndex", -2);
            }
            else
            {
            	broadcastIntent.putExtra("currentIndex", currentIndex);
            }
            
            broadcastIntent.putExtra("action", "onLocationChanged");
            broadcastIntent.putExtra("latitude",location.getLatitude());
            broadcastIntent.putExtra("longitude",location.getLongitude());
            broadcastIntent.putExtra("Accuracy",location.getAccuracy());
            sendBroadcast(broadcastIntent);    
            lastBroadcastTime=currentTime;
    	}
    	lastLocationTime=currentTime;
    
    	appendLog(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString()+"\t"+location.getProvider()+"\t"+location.getLongitude()+"\t"+location.getLatitude()+"\t"+location.getAltitude()+"\t"+location.getAccuracy()+"\r\n");
    	
		Log.v("ReminderService","Reminder Provider Start : "+location.getProvider()+" Accuracy: "+location.getAccuracy());
		
		if(location.getAccuracy()<0) // ignore invalid accuracy
		{
			return;
		}
		
		if(powerSavingMode && (stations!=null) && stations.size()>0)
		{
			// For example, getOffIndex 5 checks stops 3, 4 and 5; getOffIndex 1 checks 0 and 1
			// because start is clamped at 0, and getOffIndex -1 checks none.
			int start=Math.max(0, getOffIndex-2);	
			for(int i=start;i<=getOffIndex;i++)
			{
				HashMap station=(HashMap)stations.get(i);
				if(distanceMeters((Double)station.get("latitude"),(Double)station.get("longitude"),location.getLatitude(),location.getLongitude())<2000)
				{
					Log.v("ReminderService","Reminder start GPS in power saving mode");
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);	
					powerSavingMode=false;
					break;
				}
			}
		}
		
		// This check comes after the broadcast and the power-saving check, so coarse fixes still
		// update listeners and can start GPS.
		if(location.getAccuracy()>250)//Ignore location points which has accuracy larger than 250 meters
		{
			return;
		}
		
		String stationPrefix="";
		HashMap station = null;
		if(stations.size()>0)
		{
			Log.v("ReminderService","Reminder Location: "+location.getLatitude());
			double latitude= location.getLatitude();
			double longitude=location.getLongitude();
			int nearestIndex=0;
			double nearestDistance=999999.0;
			// Saves the last accurate position as strings in the profile preferences.
			Editor editor = getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS).edit();
			editor.putString("Latitude",""+latitude);
			editor.putString("Longitude",""+longitude);
			editor.commit();
			Log.v("ReminderService","Reminder Location: "+location.getLongitude());
			// Linear scan for the nearest stop; because the comparison is strict, a tie keeps the
			// earlier index.
			for(int i=0;i<stations.size();i++)
			{
				station=(HashMap)stations.get(i);
				double distance=distanceMeters((Double)station.get("latitude"),(Double)station.get("longitude"),location.getLatitude(),location.getLongitude());
				if(distance<nearestDistance)
				{
					nearestDistance=distance;
					nearestIndex=i;
				}
			}
			double alertDistance=1000;
			// A nearest stop farther than 1000 m counts as no stop.
			if(nearestDistance<alertDistance)//near by
			{	
				
				// Only forward progress counts: with currentIndex 4, a nearest index of 3 is
				// ignored.
				if(currentIndex<nearestIndex)
				{
		   			currentIndex=nearestIndex;
					Log.v("ReminderService","currentIndex "+currentIndex);
					
					// Exact matches pick the alert: with getOffIndex 7, index 5 gives the
					// second-to-last warning using arrive_ringtone_2 and vibrate_duration_2, index
					// 6 the last warning using the _1 keys, and index 7 the arrival.
					if(currentIndex == (getOffIndex-2))
					{
			        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			            // The default ringtone is a raw resource URI, which is not "DEFAULT_SOUND"
			            // or "NULL", so showForegroundNotification plays it through playAlarm.
			            String strRingtonePreference = prefs.getString("arrive_ringtone_2", "android.resource://com.seltevex.kmb.mobile/raw/received");
						Log.v("ReminderService","Reminder fire 02");
						int duration=prefs.getInt("vibrate_duration_2", 2);
						
						showForegroundNotification(getString(R.string.Will_reach)+getStationName(getOffIndex-2)+getString(R.string.GeffOfBusViewController_alertText_SecondStation), strRingtonePreference, duration);
					}
					else if(currentIndex == (getOffIndex-1))
					{
			        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			            String strRingtonePreference = prefs.getString("arrive_ringtone_1", "android.resource://com.seltevex.kmb.mobile/raw/received");
						Log.v("ReminderService","Reminder fire 01");
						int duration=prefs.getInt("vibrate_duration_1", 2);
						
						showForegroundNotification(getString(R.string.Will_reach)+getStationName(getOffIndex-1)+getString(R.string.GeffOfBusViewController_alertText_FirstStation), strRingtonePreference, duration);
					}
					else if(currentIndex == getOffIndex)
					{
			        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			            String strRingtonePreference = prefs.getString("arrive_ringtone", "android.resource://com.seltevex.kmb.mobile/raw/received");
						Log.v("ReminderService","Reminder fire 00");
						int duration=prefs.getInt("vibrate_duration", 2);
						// Arrival goes through showNotification rather than the foreground
						// notification, so it posts under notificationId.
						destinationReached=true;
						powerSavingMode=false;

					    SharedPreferences profile = getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS);
					    // A stored literal "null" is treated the same as an empty string, both for
					    // the extra text and for the prefix.
					    String tempExtra = profile.getString("REMINDER_EXTRA","");
					    if(tempExtra == null || tempExtra.equals("null"))
					    {
					    	tempExtra = "";
					    }
					    stationPrefix = profile.getString("REMINDER_PREFIX","");		
					    if(stationPrefix == null || stationPrefix.equals("null"))
					    {
					    	stationPrefix = "";
					    }
						// When extra text is present, the network_nowStation string is used and
						// the extra text is appended; otherwise the nowStation string is used.
						if(tempExtra.length()>0)
						{
							showNotification(stationPrefix + getString(R.string.Will_reach_destination)+getStationName(getOffIndex) + getString(R.string.GeffOfBusViewController_alertText_network_nowStation) + tempExtra, strRingtonePreference, duration);
						}
						else
						{
							showNotification(stationPrefix +getString(R.string.Will_reach_destination)+getStationName(getOffIndex)+ getString(R.string.GeffOfBusViewController_alertText_nowStation), strRingtonePreference, duration);
						}
						if(tempExtra.length()>0)
						{
						}
						else if(stationPrefix.length() > 0)
						{
						}
						else
						{
						}
					}
					// Sent on every advance no matter what the 15 s throttle says, and it does not
					// reset lastBroadcastTime.
					Intent broadcastIntent = new Intent(actionName);
					broadcastIntent.putExtra("currentIndex", currentIndex);
					broadcastIntent.putExtra("latitude",latitude);
					broadcastIntent.putExtra("longitude",longitude);
					broadcastIntent.putExtra("Accuracy",location.getAccuracy());
					broadcastIntent.putExtra("action", "onLocationChanged");
					sendBroadcast(broadcastIntent);  
					
				}
			}
		}
    }
    
    @Override
    public void onLowMemory() {
    	appendLog(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString()+" onLowMemory");
    }

    @Override
    public void onProviderDisabled(String provider) {
	   System.out.print("onProviderDisabled : "+provider);
	   appendLog(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString()+"\tonProviderDisabled : "+provider+"\r\n");
    }

    @Override
    public void onProviderEnabled(String provider) {
  	  System.out.print("onProviderEnabled : "+provider);
   	  appendLog(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString()+"\tonProviderEnabled : "+provider+"\r\n");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	 System.out.print("onStatusChanged : "+provider);
    	 String full="";
    	 // Status codes other than the three known constants are logged with an empty name.
    	 if(status==LocationProvider.AVAILABLE)
    		 full="AVAILABLE";
    	 else  if(status==LocationProvider.OUT_OF_SERVICE)
    		 full="OUT_OF_SERVICE";
    	 else  if(status==LocationProvider.TEMPORARILY_UNAVAILABLE)
    		 full="TEMPORARILY_UNAVAILABLE";
   	   	 appendLog(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString()+"\tonStatusChanged : "+provider+" : "+full+"\r\n");
    }
    /**
     * Cancels timers, stops playback and removes both location listeners. It then broadcasts
     * currentIndex -3 with action "stopService", clears IS_REMINDING and the saved route number
     * and bound (REMINDER_BUSSEQ stays), and calls stopSelf, after which onDestroy runs its own
     * teardown.
     */
    final void stopReminder()
    {
		if(timeoutTimer!=null)
		{
			timeoutTimer.cancel();
			timeoutTimer.purge();
		}
  		if(periodicTimer!=null)
		{
  			periodicTimer.cancel();
  			periodicTimer.purge();
		}
  		if(mp.isPlaying())
		{
  			mp.stop();
		}
  		Log.v("ReminderService","Reminder stopService");			    

		if(networkListener!=null)
			locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(this);
		onReminderStopped();
		Intent broadcastIntent = new Intent(actionName);
		broadcastIntent.putExtra("currentIndex", -3);
		broadcastIntent.putExtra("action", "stopService");
		sendBroadcast(broadcastIntent); 
		
		Editor editor = getSharedPreferences("KMB", Context.MODE_MULTI_PROCESS).edit();
		editor.putBoolean("IS_REMINDING", false);
		editor.putString("REMINDER_BUSNO", "");
		editor.putString("REMINDER_BUSBOUND", "");			
		editor.commit();
		stopSelf();
    }
	/**
	 * Picks the stop name by the current resource locale: zh-TW and zh-HK use stop_name_chi, zh-CN
	 * uses stop_name_cn, and every other locale uses stop_name. Callers pass only indices equal to
	 * currentIndex, which is never negative at those points.
	 */
	public String getStationName(int index)
	{
		Log.v("ReminderService","size: "+stations.size()+" index:"+index);
		HashMap station=(HashMap)stations.get(index);
		String country=getResources().getConfiguration().locale.getCountry();
		String language=getResources().getConfiguration().locale.getLanguage();
		String stationName="";
		if(country.equals("TW") && language.equals("zh"))
		{
			stationName=(String)station.get("stationName");
		}
		else if(country.equals("HK") && language.equals("zh"))
		{
			stationName=(String)station.get("stationName");
		}
		else if(country.equals("CN") && language.equals("zh"))
		{
			stationName=(String)station.get("stationName_cn");
		}
		else
		{
			stationName=(String)station.get("stationName_en");
		}
		return stationName;
		
	}
	/**
	 * Walks every row from the first one, reading each row into a map, and closes the cursor when
	 * done. The stored lat and lng values are offset and divided by fixed constants before being
	 * stored, and all distance checks use those converted values. "seq" is the 1-based row
	 * position.
	 */
	public ArrayList buildStationList(Cursor stationCursor)
	{
		
		ArrayList stationArray = new ArrayList();
		stationCursor.moveToFirst();
		for(int i=0;i<stationCursor.getCount();i++)
		{
			HashMap map = new HashMap();
			map.put("stationName",stationCursor.getString(stationCursor.getColumnIndex("stop_name_chi")));
			map.put("stationName_en",stationCursor.getString(stationCursor.getColumnIndex("stop_name")));
			map.put("stationName_cn",stationCursor.getString(stationCursor.getColumnIndex("stop_name_cn")));
			map.put("area",stationCursor.getString(stationCursor.getColumnIndex("area")));
			double longitude=stationCursor.getDouble(stationCursor.getColumnIndex("lng"));
			double latitude=stationCursor.getDouble(stationCursor.getColumnIndex("lat"));
			// convert the stored coordinates
			longitude=(longitude-23)/13;
			latitude=(latitude-29)/17;
			
			map.put("longitude", longitude);
			map.put("latitude",latitude);
			
			int stop_seq=stationCursor.getInt(stationCursor.getColumnIndex("stop_seq"));
			map.put("stop_seq", stop_seq);
			map.put("stop_code", stationCursor.getString(stationCursor.getColumnIndex("stop_code")));
			map.put("seq", i+1);
		    // Marks the stop whose stop_seq equals busSeq and records its position; if several
		    // rows match, the last one wins.
		    if(stop_seq==Integer.parseInt(busSeq))
		    {
		    	map.put("isGetoff", 1);
		    	map.put("pin",  R.drawable.alert_alertbusstop);
		        map.put("stopStatus",  0);
		        getOffIndex=i;
		    }
		    else
		    {
		    	map.put("isGetoff", 0);
		    	map.put("pin",  R.drawable.nearby_busstop);
		        map.put("stopStatus", 0);
		    }
			stationArray.add(map);
			stationCursor.moveToNext();
		}
		stationCursor.close();
		return stationArray;
	} 
	
	/**
	 * Id shared by showNotification's notify and the cancel call in onCreate.
	 */
	private int notificationId = 64338954;
	/**
	 * Releases the current player, then creates and starts a new one from the URI.
	 * PlaybackStopTask is scheduled 5 s later after every call, even when the player could not be
	 * created.
	 */
	private void playAlarm(String playSound)
	{
		if(playSound!=null)
		{
			try 
			{
				mp.release();
				mp=null;
				mp=MediaPlayer.create(this, Uri.parse(playSound));
				// A sound that cannot be loaded gives no player: an idle one, as onCreate makes, plays nothing
				if(mp==null)
					mp=new MediaPlayer();
				else
					mp.start(); 
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
			}
			PlaybackStopTask soundStopTask = new PlaybackStopTask(this);					
			soundStopTimer.schedule(soundStopTask,  5 * 1000);
		}
	}
}
