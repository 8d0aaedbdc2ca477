/*
 * Static helpers for the ad service: request and logging URL templates, device and app details,
 * and a per-install id. The templates are built once when the class loads, so time zone, language,
 * platform and model are fixed then. Their %s slots are filled on each String.format.
 * getVersionName needs setContext first and returns an empty string until then.
 */
package com.seltevex.advertisement;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TimeZone;
import java.util.UUID;

public class AdUtils {
	
	private static String baseUrl = "http://adservice.example/ads_v2";
	/**
	 * Slots in order: ad code, device id, width, height, version.
	 */
	public static String bannerUrlFormat = baseUrl+"/api.php?action=getbanner&adcode=%s&deviceid=%s&width=%s&height=%s&version=%s&timezone="+getTimeZone()+"&lang="+getLanguage()
			+"&platform="+getPlatform()+"&model="+getModel();
	/**
	 * Slots: biid, stay time, device id, version, log type, action link. Callers pass type 1 for
	 * banner clicks, 2 for popup closes and 3 for popup image clicks.
	 */
	public static String loggingUrlFormat = baseUrl+"/api.php?action=updatelogging&biid=%s&stay_time=%s&deviceid=%s&version=%s&log_type=%s&action_class=NULL&action_para=%s&lang="+getLanguage()
			+"&platform="+getPlatform()+"&model="+getModel();
	public static String imageUrlKey = "AdImageUrl";
	public static String imageIdKey = "AdImageId";
	public static String imageBiidKey = "AdImageBiid";
	
	public static Context context;
	private static String installationId = null;
	
	public static String getLanguage(){
		return "en";
	}
	
	public static String getTimeZone(){
		TimeZone tz = TimeZone.getDefault();
		// A display name such as "Central European Time" becomes Central_European_Time, so it can
		// go into a URL.
		return tz.getDisplayName().replaceAll(" ", "_");
	}
	
	
	/**
	 * Reads the whole file and decodes it with the platform default charset.
	 */
	private static String readFile ( File file ) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(file, "r");
	    byte[] bytes = new byte[(int)f.length()];
	    f.readFully(bytes);
	    f.close();
	    return new String(bytes);
	}
	
	public static void setContext ( Context c ) {
		context = c;
	}
	
	private static void writeInstallationId (  File file, Context context ) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// a missing ANDROID_ID, or this value shared by many devices, gets a random id instead
		if ( id == null || id.equals("9774d56d682e549c" )) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
		
		out.write(id.getBytes());
		out.close();
	}
	
	public static String getPlatform () {
		return "Android_"+Build.VERSION.RELEASE;
	}
	
	public static String getModel () {
		return Build.MODEL.replaceAll(" ", "_");
	}
	
	public static String getVersionName () {
		try {
			if ( context != null )
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Creates the id file in app storage on first use and keeps its content in a static field. It
	 * is synchronized so concurrent first calls do not both write the file. Any failure is
	 * rethrown unchecked.
	 */
	public synchronized static String getInstallationId( Context context ) {
		if ( installationId == null ) {
			File installation = new File (context.getFilesDir(),"CMINSTALLATION" );
			try {
				if ( !installation.exists() ) {
					writeInstallationId(installation,context);
				}
				installationId = AdUtils.readFile(installation);
				
			} catch ( Exception e ) {
				throw new RuntimeException (e);
			}
		}
		
		return installationId;
	}
	
	
}
