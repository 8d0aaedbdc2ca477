/*
 * A banner view that fetches one ad, shows its image, and sends clicks to a web popup, an outside
 * app or a full-screen image activity. showBanner stores the ad code and calls startRequest, which
 * runs run on a new thread. There, fetchContent downloads the response and parseBannerResponse
 * fills the ad fields, loads the image through the file cache and sends a result code to handler.
 * onClick, BannerLogThread and AdPopupDialog later read those same fields. Click logs go out on
 * separate threads through logBanner.
 */
package com.seltevex.advertisement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class AdBanner2  extends RelativeLayout implements  View.OnClickListener,Runnable{
	/**
	 * Root folder for cached images, shared by every instance; saveBitmap and loadCachedBitmap
	 * build banner and popup subfolders under it.
	 */
	public static String cacheDir;
	
	Context context;

	int displayDuration;
	long requestTime;
	/**
	 * startRequest sets this to 0, and run fetches only while it is 0.
	 */
	int loadState;
	int screenWidth;
	int screenHeight;
	/**
	 * When 1, showBanner also starts the display timer.
	 */
	int popupMode;

	String biid;
	String popupUrl;
	int popupWidth;
	int popupHeight;
	String deviceId;
	String bannerDesc;
	String actionClass;
	String actionPara;

	ImageView imageView;
	Bitmap image;
	Timer displayTimer;

	AdBannerListener listener;
	Handler handler;
	private String adCode;
	
	
	/**
	 * Each call hides the current image and starts a new thread running run.
	 */
	private void startRequest (){
		imageView.setVisibility(View.INVISIBLE);
		Thread thread = new Thread(this);
		this.loadState = 0;
		thread.start();
	}
	
	
	/**
	 * Runs on the fetch thread. It sends what 1 once the fields and image are set, 2 when
	 * responsecode is not "0", and 0 when the body is not JSON or a size is not a number. An empty
	 * body from a failed fetch throws JSONException and so gives 0.
	 */
	private void parseBannerResponse ( String body ) {
		try {
			JSONObject result = new JSONObject(body);
			String responseCode = result.getString("responsecode");
			Log.v("MSTAdBanner", result.toString());

			if ( responseCode.equals("0")  ) {
				// Only the first ad in the array is used; the popup sizes arrive as strings and
				// are parsed to int.
				JSONObject ad = result.getJSONArray("response").getJSONObject(0);
				biid = ad.getString("biid");
				this.popupWidth = Integer.parseInt(ad.getString("bannerSize_popup_width"));
				this.popupHeight  = Integer.parseInt(ad.getString("bannerSize_popup_height"));
				this.bannerDesc = ad.getString("bannerInfo_desc");
				this.actionClass = ad.getString("bannerInfo_action_class");
				this.actionPara = ad.getString("bannerInfo_action_para");
				this.popupUrl = ad.getString("bannerInfo_popup_url");
				// The image is loaded here, still off the UI thread, so it is set before message 1
				// is sent.
				this.image = this.loadBitmap(ad.getString("bannerInfo_url"),true) ;

				Message message = new Message();
				message.what = 1;
				this.handler.sendMessage(message);
			}else {
				Message message = new Message();
				message.what = 2;
				this.handler.sendMessage(message);
			}
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 0;
			this.handler.sendMessage(message);
		}
	}
	
	
	/**
	 * A cancelled Timer cannot schedule again, so a new one is made each time. The task fires once
	 * after second*1000 ms, so 5 gives 5000 ms.
	 */
	private void setDisplayTime ( int second ) {
		this.displayTimer.cancel();
		this.displayTimer = new Timer();
		BannerDisplayTask task = new BannerDisplayTask( this );
		this.displayTimer.schedule(task, second*1000 );
	}

	
	/**
	 * Returns the cached image when loadCachedBitmap decodes one. Otherwise it downloads and
	 * decodes the image, stores it with saveBitmap, and returns null if the download or decode
	 * fails or memory runs out. isBanner picks the subfolder.
	 */
	public Bitmap loadBitmap(String url, boolean isBanner) {		
		Log.v("MSTAdBanner", "adimage before getImageFromLocal for "+url+" "+isBanner);
		
		Bitmap bitmap = loadCachedBitmap(url,isBanner);
		
		if ( bitmap != null ) {
			Log.v("MSTAdBanner", "adimage is not null for "+url+" "+isBanner);
		}else{
			bitmap = null;
			try{
				URL imageURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)imageURL.openConnection(); 
				conn.connect(); 
				InputStream is = conn.getInputStream(); 
				bitmap = BitmapFactory.decodeStream(is);
				is.close(); 
				this.saveBitmap(url,bitmap,isBanner);
			}catch(IOException e){
				e.printStackTrace();
			}catch(OutOfMemoryError e){
			    e.printStackTrace();
			}catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Blocking GET that returns the UTF-8 body only for status 200; any other status or any
	 * exception yields an empty string.
	 */
	public String fetchContent (String url ){
		String content = "";
		try {
			HttpGet http = new HttpGet ( url );
			HttpResponse result = (new DefaultHttpClient()).execute(http);
			if ( result.getStatusLine().getStatusCode() == 200 ) {
				content = EntityUtils.toString(result.getEntity(),"UTF-8");
			}
		} catch ( ClientProtocolException e ) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return content;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	}
	
	
	/**
	 * requestTime is in whole seconds. The display timer starts at once, alongside the fetch, not
	 * after the image arrives.
	 */
	public void showBanner(String adCode,int displayDuration) {
		this.adCode = adCode;
		this.requestTime = System.currentTimeMillis()/1000;
		this.startRequest();
		if (this.popupMode == 1){
			this.setDisplayTime(displayDuration);
		}
	}
	
	
	/**
	 * Stores the image as JPEG at quality 100, named by the last segment of the URL's file part,
	 * query included. A URL ending in /img/ad1.png is written as banner/ad1.png, so URLs with the
	 * same last segment share one file.
	 */
	public void saveBitmap ( String url,Bitmap bitmap, boolean isBanner ) {
		URL parseUrl = null;
		try {
			parseUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		String[] pathParts = parseUrl.getFile().split("/");
		
		File mediaFile;
		String outputFile, outputDir;
		
		if ( isBanner ) {
			outputFile = AdBanner2.cacheDir+File.separator+"banner"+File.separator+pathParts[pathParts.length-1];
			outputDir = AdBanner2.cacheDir+File.separator+"banner";
		} else {
			outputFile = AdBanner2.cacheDir+File.separator+"popup"+File.separator+pathParts[pathParts.length-1];
			outputDir = AdBanner2.cacheDir+File.separator+"popup";
		}
		
		File dirs = new File( outputDir );
		// mkdir makes only the subfolder, so cacheDir itself must already exist.
		if ( !dirs.isDirectory()) {
			dirs.mkdir();
		}
		
		mediaFile = new File(outputFile);
		try {
			mediaFile.createNewFile();
			FileOutputStream out = new FileOutputStream( mediaFile );
			bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
			out.flush();
			out.close();
		}catch ( Exception e  ) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses the same path rule as saveBitmap. A null URL, a missing or undecodable file, or a
	 * caught error gives null.
	 */
	public Bitmap loadCachedBitmap(String url,boolean isBanner) {
		Bitmap bitmap = null;
		if ( url == null ) {
			
        }else {
			try{
				File mediaFile;
				String outputFile,outputDir;
				if ( isBanner ) {
					outputDir = AdBanner2.cacheDir+File.separator+"banner";
				}else {
					outputDir = AdBanner2.cacheDir+File.separator+"popup";
				}

				URL parseUrl = null;
				try {
					parseUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				String[] pathParts = parseUrl.getFile().split("/");
        
				BitmapFactory.Options bitmapOptions=new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = false;
				outputFile = outputDir+File.separator+pathParts[pathParts.length-1];
				bitmap = BitmapFactory.decodeFile(outputFile, bitmapOptions);

				mediaFile = new File(outputFile);
				// This check only feeds the log; the result comes from decodeFile above.
				if ( mediaFile.exists() ) {
					Log.v("MSTAdBanner", "adimage file exist outputFile = "+outputFile+">>>>"+isBanner +">>>>"+bitmap);
				}else {
					Log.v("MSTAdBanner", "adimage file not exist outputFile = "+outputFile+">>>>"+isBanner +">>>>"+bitmap);
				}
			}catch ( OutOfMemoryError e ) {
				e.printStackTrace();
				bitmap = null;
			}catch ( Exception e ) {
				e.printStackTrace();
				bitmap = null;
			}
        }
		return bitmap;
	}
	
	
	public void logBanner ( String actionPara ) {
		BannerLogThread logThread = new BannerLogThread( this,actionPara);
		logThread.start();
	}
	
	
	public String sendLog(String url){
		String content = "";
		try {
			HttpGet http = new HttpGet ( url );
			HttpResponse result = (new DefaultHttpClient()).execute(http);
			if ( result.getStatusLine().getStatusCode() == 200 ) {
				content = EntityUtils.toString(result.getEntity(),"UTF-8");
			}
		} catch ( ClientProtocolException e ) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	
	/**
	 * Returns the adcache folder under the external cache, with a trailing slash, and creates it
	 * when absent; a failed mkdirs is only logged.
	 */
	public String getExternalCacheFilePath () {
		String path = context.getExternalCacheDir().getAbsolutePath()+"/adcache/";
		File dir = new File( path );
		
		if ( !dir.exists() ) {
			Log.v("MSTAdBanner",path+" ==> not exists");
			if ( dir.mkdirs() ) {
				Log.v("MSTAdBanner",path+"make dirs true");
			}else {
				Log.v("MSTAdBanner",path+"make dirs false");
			}
		}else {
			Log.v("MSTAdBanner",path+" ==> exists");
		}
		
		return path;
	}
	
	
	
	public void onClick(View v) {
		if ( this.actionPara != null && !this.actionPara.equals("") ) {
			// Links starting with http open inside AdPopupDialog. An rhttp link fails this test,
			// so it is opened by an outside app once its r is removed.
			if ( this.actionPara.startsWith("http") ) {
				AdPopupDialog adPopupDialog = new AdPopupDialog(this.context,this.actionClass,this.actionPara,this.adCode,this.biid,this.deviceId);
				adPopupDialog.show();
				this.logBanner(this.actionPara);
			} else {
				String url = this.actionPara;
				if ( this.actionPara.startsWith("rhttp") ) {
					// drop the leading "r"
					url = url.substring(1,url.length());
				}
				
				String smsBody = null;
				if ( url.startsWith("sms:") ) {
					// "sms:12345?body=Hi%20there" gives body "Hi there" and URL "sms:12345"; the 6
					// skips "?body=".
					int index = url.lastIndexOf("?body=");
					if ( index != -1 ) {
						smsBody = URLDecoder.decode(url.substring(index+6));
						url = url.substring(0,index);
					}
				}
				
				
				Uri uri = Uri.parse(url);
				
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				if ( smsBody != null ) {
					intent.putExtra("sms_body", smsBody);
					if ( url.startsWith("sms:") ) {
					}
				}else if ( url.startsWith("sms:") ) {
					intent.putExtra("sms_body", "");
				}
				try {
					this.context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app opens this link
				}
				
				Log.v("MSTAdBanner", "-----reload OnClick...");
				// After handing off to another app, a new ad is requested, and the click is logged
				// with the unmodified actionPara.
				this.startRequest();
				this.logBanner(this.actionPara);
			}
		}else if ( this.biid != null && !"".equals(this.popupUrl) ) {
			// Opens AdImageView for the popup image. The view's tag goes in as the image id, and
			// context must be an Activity for the casts below.
			Intent intent = new Intent();
			intent.setClass(this.context, AdImageView.class);
			Bundle bundle = new Bundle();
	        bundle.putString(AdUtils.imageUrlKey, this.popupUrl);
	        bundle.putString(AdUtils.imageIdKey, String.valueOf(this.getTag()) );
	        bundle.putString(AdUtils.imageBiidKey, this.biid);
	        intent.putExtras(bundle);  
			((Activity)this.context).startActivityForResult(intent,0);
			((Activity)this.context).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			this.logBanner(this.popupUrl);
		}else {
			Log.v("MSTAdBanner", "No Network/ No Data in AdImage");
			// With no ad loaded, a tap retries the fetch.
			this.startRequest();
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		setBackgroundDrawable(null);
		System.gc();
	}
	
	
	public void run() {
		if ( this.loadState == 0 ) {
			int width,height;
			
			// Picks the requested size by screen area. 480x800 is 384000 pixels, at least 160000,
			// so 640x960 is asked for; 320x480 is 153600, so 320x480 is asked for.
			if ( this.screenWidth*this.screenHeight >= 160000 ) {
				width = 640;
				height = 960;
			}else {
				width = 320;
				height = 480;
			}
			
			
			String url = String.format(AdUtils.bannerUrlFormat,this.adCode,this.deviceId,width,height,AdUtils.getVersionName());
			Log.v("MSTAdBanner", "-----url:"+url);
			// Spaces anywhere in the formatted URL, such as in the ad code, become underscores.
			url = url.replaceAll(" ", "_");
			String content = this.fetchContent(url);
			this.parseBannerResponse(content);
			
		}
		
	}
	
	public void setBannerInfo(String adCode) {
		this.showBanner(adCode, this.displayDuration);
	}
	
	public void setInterface ( AdBannerListener adBannerListener ) {
		this.listener = adBannerListener;
	}
	
	
	protected AdBanner2(){
		super(null);
	}
	
}
