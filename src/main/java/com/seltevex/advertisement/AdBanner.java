/*
 * Shows an ad banner inside a RelativeLayout and runs its whole life cycle. startAd or refresh
 * starts a worker thread that picks a banner size from the screen area and fetches a JSON
 * description with fetchText. parseResponse copies the description into fields and loads the
 * image, first from a disk cache under the external cache directory and otherwise from the
 * network. It then posts message codes to BannerHandler, which updates the view on the UI thread:
 * 0 means the response could not be parsed, 1 means the banner is ready, 2 means no banner, and 3
 * means hide. onClick reads the same fields to open an app, a dialog, an intent or AdImageView,
 * and reports each click through ReportThread.
 */
package com.seltevex.advertisement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltevex.kmb.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBanner extends RelativeLayout implements View.OnClickListener, Runnable { 
	Context context;			
	/**
	 * Created on the constructing thread, so the worker thread and the Timer thread reach the UI
	 * only by sending messages to it.
	 */
	final Handler handler;
	
	String deviceId;
	
	int adWidth;
	int adHeight;
	
	/**
	 * Written by parseResponse on the worker thread and read by onClick; an empty string makes
	 * onClick skip that kind of action.
	 */
	String actionParam = "";
	String appPackage = "";
	String actionClass = "";
	String bannerId;
	String popupUrl ="";
	String description ="";
	int popupWidth;
	int popupHeight;
	/**
	 * run fetches only while this is 0, which startLoading sets before it starts each thread.
	 */
	int loadState;
	private final String logTag = "MSTAdBanner";	
	
	ImageView imageView;
	ProgressBar loadingBar;
	/**
	 * Replaced by the XML attribute in the attribute constructor, and by startAd.
	 */
	private String adSpaceId = "com.femmedepivot.banner";
	
	Timer timer;
	/**
	 * Handed from the worker thread to BannerHandler, which shows it and then clears it.
	 */
	Bitmap pendingBitmap;

	AdBannerListener listener;
	/**
	 * A value of 1 makes the banner hide itself displaySeconds after it is shown.
	 */
	int displayMode = 0;
	int displaySeconds = 10; 
 	
	/**
	 * Static, so every banner shares it; it holds the cache directory without the trailing slash,
	 * and loadLocalBitmap and saveBitmap build their paths from it.
	 */
	public static String storeLocation;
	
	/**
	 * Code-only constructor: it reads no attributes and does not set storeLocation or loadingBar,
	 * so the sizes and displayMode keep their defaults.
	 */
	public AdBanner(Context context){
		super(context);
		Log.e(logTag, "AdBanner New ");
		AdUtils.setContext(context);
		handler = new BannerHandler(this);
		
		LayoutInflater.from(context).inflate(R.layout.adbanner_layout, this);
		this.context = context;
		timer = new Timer();
		deviceId = AdUtils.getInstallationId(context);
		imageView = (ImageView) findViewById(R.id.adBanner_Image);
		setOnClickListener(this);
	}
	
	
	public AdBanner(Context context, AttributeSet attrs){
		super(context, attrs);	
		
		Log.v(logTag, "AdBanner New ");
		AdUtils.setContext(context);
		handler = new BannerHandler(this);
		
		LayoutInflater.from(context).inflate(R.layout.adbanner_layout, this);
		this.context = context;    
		timer = new Timer();
		
		deviceId = AdUtils.getInstallationId(context);
		loadingBar = (ProgressBar) findViewById(R.id.adBanner_loadingbar);
		
		imageView = (ImageView) findViewById(R.id.adBanner_Image);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdImage);
		
		adSpaceId = a.getString(R.styleable.AdImage_adSpaceId);
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value, so
		// displayMode, adWidth and adHeight must be given in the layout XML.
		displayMode = Integer.parseInt(a.getString(R.styleable.AdImage_displayMode));
		
		adWidth = Integer.parseInt(a.getString(R.styleable.AdImage_adWidth));
		adHeight = Integer.parseInt(a.getString(R.styleable.AdImage_adHeight));		
		
		storeLocation = getExternalCacheFilePath();
		// Drops the trailing "/" from ".../adcache/" so that later joins with File.separator give
		// ".../adcache/banner" and not a doubled separator.
		storeLocation = storeLocation.substring(0, storeLocation.length()-1) ;
		Log.v(logTag, "AdImage STORE_LOCATION =" + storeLocation);		
		
		try{
			String seconds = a.getString(R.styleable.AdImage_displaySeconds);
			// A missing attribute falls back to 10 here, and a non-numeric value falls back to 10
			// in the catch.
			displaySeconds = Integer.parseInt(seconds!=null?seconds:"10");
		}catch(NumberFormatException e){
			displaySeconds = 10;
		}
		
		setOnClickListener(this);
	}     
	
	/**
	 * Each call starts a new thread that runs run(); the image stays hidden until BannerHandler
	 * gets message 1.
	 */
	private void startLoading(){
		this.imageView.setVisibility(View.GONE);
		Thread t = new Thread(this);
		this.loadState = 0;
		t.start();
	}
	
	/**
	 * Runs on the worker thread. Only responsecode "0" with a non-empty "response" array counts as
	 * success, and only its first element is used. ShowBannerTask makes the view visible after
	 * both message 1 and message 2. An empty body from a failed fetch lands in the catch, which
	 * sends message 0 and schedules a hide after 7 seconds.
	 */
	private void parseResponse(String body){
		try {
            JSONObject jResponse = new JSONObject(body);
                
            String resCode = jResponse.getString("responsecode");
            Log.v(logTag, jResponse.toString());
            if(resCode.equals("0")){
                JSONObject jObj = jResponse.getJSONArray("response").getJSONObject(0);
                bannerId = jObj.getString("biid");
                System.out.println("biid:"+jObj.getString("biid"));
                popupWidth = Integer.parseInt(jObj.getString("bannerSize_popup_width"));
                popupHeight = Integer.parseInt(jObj.getString("bannerSize_popup_height"));
                description = jObj.getString("bannerInfo_desc");
                actionClass = jObj.getString("bannerInfo_action_class");
                actionParam = jObj.getString("bannerInfo_action_para");
                popupUrl = jObj.getString("bannerInfo_popup_url");
                if(jObj.has("bannerInfo_extappurl"))
                	appPackage = jObj.getString("bannerInfo_extappurl");
                // Blocks on disk or network; the result may be null, and then message 1 shows
                // nothing.
                this.pendingBitmap = loadBitmap(jObj.getString("bannerInfo_url"), true); 
                
                Message m = new Message();
    			m.what = 1;
    			handler.sendMessage(m);
            } else {
                // server returned no banner
                Message m = new Message();
    			m.what = 2;
    			handler.sendMessage(m);
            }
            
            ((Activity)context).runOnUiThread(new ShowBannerTask(this));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            setDisplayTime(7);
            Message m = new Message();
			m.what = 0;
			handler.sendMessage(m);   			
        }
	}
	/**
	 * A cancelled Timer cannot take new tasks, so a fresh one is made; this also drops any hide
	 * that was already scheduled. For example, seconds 10 schedules BannerHideTask after 10000 ms.
	 */
	final void setDisplayTime(int seconds){
		timer.cancel();
		timer = new Timer();
		BannerHideTask t = new BannerHideTask(this);
		timer.schedule(t, seconds*1000);
	}

	protected void onWindowVisibilityChanged(int visibility) {
		// visibility changes are ignored
	}

	protected void onDetachedFromWindow() {
		this.setBackgroundDrawable(null); 
		System.gc();  
	}

	/**
	 * Tries targets in a fixed order: appPackage first, then actionParam, then the popup image,
	 * and otherwise it reloads the banner.
	 */
	@Override
	public void onClick(View v) {
		boolean openApp = false;
		String action = actionParam;
		if(appPackage != null && !appPackage.equals("")){			
			try{
				Activity act = (Activity)context;
				PackageManager pm = act.getPackageManager();
				// Treats appPackage as a package name first; when no launcher intent exists it
				// opens appPackage as a URI instead.
				Intent launchIntent = pm.getLaunchIntentForPackage(appPackage);
				if(launchIntent != null){
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.startActivity(launchIntent);
				}else{
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appPackage)));
				}
				openApp = true;
			}catch(Exception e){
				Log.v("TAG", "--AdBanner App not found--");
			}
			
			// Reached only when the first attempt threw, and then it opens appPackage as a URI
			// once more.
			if(!openApp){
				try{
					Activity act = (Activity)context;
					act.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(appPackage)));
					openApp = true;
				}catch(Exception ex){
					Log.v("TAG", "-- AdBanner Web not found--");
				}
			}
			
			if(openApp){
				reportAsync(appPackage);
				return;
			}
		}
		if(action != null && !action.equals("")){
			if(action.startsWith("http")){
				AdPopupDialog newDlg = new AdPopupDialog(context, actionClass, action, adSpaceId, bannerId, deviceId, this, listener);
				newDlg.show();
				reportAsync(actionParam);
			}else{
				if(action.startsWith("rhttp")){
					action = action.substring(1, action.length());
				}

				String smsBody = null;
				if (action.startsWith("sms:")){
					// For example, "sms:123?body=Hi%20there" gives smsBody "Hi there" and action
					// "sms:123".
					int idx = action.lastIndexOf("?body=");

					if (idx != -1){
						smsBody = URLDecoder.decode(action.substring(idx + 6/* "?body=".length() */));
						action = action.substring(0, idx);
					}
				}
				
				Uri uri = Uri.parse(action);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				if (smsBody != null){
					intent.putExtra("sms_body", smsBody);
					if (action.startsWith("sms:")){
					}
				}
				else if (action.startsWith("sms:")){
					intent.putExtra("sms_body", "");
				}

				// A link that no installed app can open is ignored, and the banner still reloads
				// and reports the click.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app opens this link
				}
				Log.v(logTag, "-----reload OnClick...");
				startLoading();
				reportAsync(actionParam);
			}
		}else if(bannerId != null && !"".equals(popupUrl)){
			Intent intent = new Intent();
			intent.setClass(context, AdImageView.class);
			Bundle bundle = new Bundle();
			bundle.putString(AdUtils.imageUrlKey, popupUrl);
			// String.valueOf turns a null tag into the text "null".
			bundle.putString(AdUtils.imageIdKey, String.valueOf(getTag()));
			bundle.putString(AdUtils.imageBiidKey,  bannerId);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent, 0);
			((Activity)context).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			reportAsync(popupUrl);
		}else{
			Log.v(logTag, "No Network/ No Data in AdImage");
			startLoading();
		}
	}	


	
	/**
	 * Worker-thread body. This size choice overwrites any adWidth and adHeight read from XML. For
	 * example, 720x1280 gives 921600, which is at least 160000, so the size is 640x100; 240x320
	 * gives 76800, so it is 320x50.
	 */
	@Override
	public void run() {
		if(this.loadState == 0)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			Activity act = (Activity)context;
			act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			// larger screens get the large banner size
			if(width*height >= (640*250))
			{
				adWidth = 640;				
				adHeight = 100;								
			}
			else
			{
				adWidth = 320;				
				adHeight = 50;
			}			
            String url =  String.format(AdUtils.bannerUrlFormat, adSpaceId, deviceId,
                                            adWidth, adHeight, AdUtils.getVersionName());
            // Spaces in any formatted value, such as the version name, become underscores.
            url = url.replaceAll(" ", "_");
            Log.v(logTag,"-----url:" + url);

            String resp = fetchText(url);
            parseResponse(resp);
		}
	}

    /**
     * Uses the current adSpaceId and displaySeconds again.
     */
    public void refresh(){
		startAd(adSpaceId, displaySeconds);
	}
    
	public void startAd(String adSpaceCode, int seconds){
		this.adSpaceId = adSpaceCode;
		
		startLoading();
		// In mode 1 the hide timer starts now; BannerHandler restarts it once the image is
		// actually shown.
		if(displayMode == 1)setDisplayTime(seconds);
	}		
	
	/**
	 * Cache first, then download; a downloaded image is saved under the same cache path so the
	 * next load finds it. Any failure, including OutOfMemoryError, returns null.
	 */
	public Bitmap loadBitmap(String url, boolean isBanner) {
		Bitmap bitmap = null;
		Log.v(logTag, "adimage before getImageFromLocal for " + url + " " + isBanner);
		bitmap = loadLocalBitmap(url, isBanner);		
		if(bitmap != null){
			Log.v(logTag, "adimage is not null for " + url + " " + isBanner);
		}else{
			// not cached, download it
			try {	
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();			
				saveBitmap(url, bitmap, isBanner);
		   } catch (IOException e) {
				e.printStackTrace();
		   } catch (OutOfMemoryError e) {
				e.printStackTrace();
		   }catch (Exception e) {
				e.printStackTrace();
		   }
		}	
		
		return bitmap;
	}
	
   /**
    * Returns the body only for HTTP 200; any other status or any exception returns "", which
    * parseResponse then fails to parse.
    */
   public String fetchText(String url) {
		String content = "";
		try {
			HttpGet req = new HttpGet(url); 
			HttpResponse response = new DefaultHttpClient().execute(req); 
			
			if (response.getStatusLine().getStatusCode() == 200)
			{ 
				content = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
	   }
		return content;
    } 
	public void saveBitmap(String url, Bitmap bitmap, boolean isBanner){
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		String path = imageUrl.getFile();
		String[] strArr = path.split("/");
		
		String outputFile = "";		
		String folder = "";
		if(isBanner){
			outputFile = storeLocation + File.separator + "banner" + File.separator + strArr[strArr.length-1];
			folder = storeLocation + File.separator + "banner";
		}else{
			outputFile = storeLocation + File.separator + "popup" + File.separator + strArr[strArr.length-1];
			folder = storeLocation + File.separator + "popup";
		}		
	    
	    File dir = new File(folder);
	    // mkdir creates only one level, so the adcache directory made by getExternalCacheFilePath
	    // must already exist.
	    if (!dir.isDirectory()) {
	       dir.mkdir();
	    }	    
	    
	    File fout = new File(outputFile);
    	try {
			fout.createNewFile();
	    	FileOutputStream fos = new FileOutputStream(fout);
	    	bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
	    	fos.flush();
	    	fos.close();
		} catch (Exception e) {			
			e.printStackTrace();
		} 
	}
	
	/**
	 * Builds the same path as saveBitmap; decodeFile returns null when the file is absent, and the
	 * existence check only adds to the log.
	 */
	public Bitmap loadLocalBitmap(String url, boolean isBanner){
		Bitmap bitmap = null;
		URL imageUrl = null;
		String folder = "";
	    String outputFile = "";
	    BitmapFactory.Options options = null;
	    
		if (url == null){
	    	return bitmap;
	    }
	    
		try {		
			if(isBanner){
				folder = storeLocation + File.separator + "banner";
			}else{
				folder = storeLocation + File.separator + "popup";
			}
			try {
				imageUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			String path = imageUrl.getFile();
			String[] strArr = path.split("/");

			options=new BitmapFactory.Options();		      
		    options.inJustDecodeBounds=false;   
		    outputFile = folder + File.separator + strArr[strArr.length-1];
		    bitmap =  BitmapFactory.decodeFile(outputFile, options);
		    
		    File file = new File(outputFile);
		    if(file.exists()){
		    	Log.v(logTag, "adimage file exist outputFile = "+outputFile + ">>>>" + isBanner + ">>>>" +bitmap);
		    }else{
		    	Log.v(logTag, "adimage file not exist outputFile = "+outputFile + ">>>>" + isBanner + ">>>>" +bitmap);		    	
		    }
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		}catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}		
		return bitmap;
	}
	
	/**
	 * Each report runs on its own ReportThread so the network call stays off the UI thread.
	 */
	public void reportAsync(String url){
		Thread t = new ReportThread(this, url);
		t.start();
	}
	
	/**
	 * Returns the body for HTTP 200 and "" otherwise; callers here ignore the result.
	 */
	public String sendLog(String toSendUrl){
		String logs = "";
    	try {
			HttpGet req = new HttpGet(toSendUrl); 
			HttpResponse response = new DefaultHttpClient().execute(req); 
			
			if (response.getStatusLine().getStatusCode() == 200)
			{ 
				logs = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return logs;
    }
	
	/**
	 * Returns the external cache path plus "/adcache/", with the trailing slash, and creates the
	 * directories when they are missing.
	 */
	public String getExternalCacheFilePath(){
		String resPath = "";
		resPath = context.getExternalCacheDir().getAbsolutePath() + "/adcache/";

		File imgDir = new File(resPath);
		if(!imgDir.exists()){
			Log.v(logTag, resPath + " ==> not exists");
			boolean created = imgDir.mkdirs();	
 			if(created)
 				Log.v(logTag, resPath + "make dirs true");
 			else
 				Log.v(logTag, resPath + "make dirs false");
 		}else
 			Log.v(logTag, resPath + " ==> exists"); 
		return resPath;	
	}
	
	/**
	 * The listener gets the finish and fail callbacks from BannerHandler and is also passed to
	 * AdPopupDialog.
	 */
	public void setInterface(AdBannerListener listener){
		this.listener = listener;
	}
	
}
