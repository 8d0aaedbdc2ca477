/*
 * Full-screen activity that shows the popup image opened from AdBanner.onClick. onCreate reads the
 * image URL, tag and banner id from the intent extras, notes the start time in seconds, and sets
 * its own static storeLocation. It then loads the image on a background thread, from the "popup"
 * cache folder or else from the network, and shows it on the UI thread. The close button gets an
 * AdImageClickListener. On back it reports the time spent in seconds with type 3 on another
 * thread, and returns the tag as a RESULT_OK result.
 */
package com.seltevex.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.model.LocaleTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdImageView extends Activity { 
	private Context context;		
	private ImageView adImageView;
	private Button closeButton;
	String deviceId = "";
	String bannerId = "";
	String popupUrl ="";
	String tag="0";
	Calendar startCalendar;
	Calendar endCalendar;
	/**
	 * Seconds since the epoch, taken in onCreate; onBackPressed subtracts it to get the stay time.
	 */
	long startTime;
	long endTime;	
    String logTag = "AdImageView";    
    /**
     * Separate from AdBanner.storeLocation although it points to the same directory; it is set in
     * onCreate, so the cache methods depend on onCreate having run.
     */
    public static String storeLocation;
	/**
	 * Same cache-first flow as AdBanner.loadBitmap, always in the popup folder; it returns null
	 * when both the cache and the download fail.
	 */
	public Bitmap fetchBitmap(String url) {    	
		Bitmap bitmap = null;
		Log.v(logTag, "adimage before getImageFromLocal for " + url + " " + false);
		bitmap = loadLocalBitmap(url, false);
		if(bitmap != null){
			Log.v(logTag, "adimage is not null for " + url + " " + false);
		}else{
			// not cached, download it
			try {	
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();			
				saveBitmap(url, bitmap, false);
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
	 * Takes the last "/" segment of URL.getFile(), query string included, as the file name and
	 * decodes it from the chosen folder; a missing file or any error gives null.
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
     * Returns the external cache path plus "/adcache/" and creates it with mkdirs when it is
     * missing.
     */
    public String getCachePath(){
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
	 * Writes the bitmap as JPEG at quality 100 under the same name that loadLocalBitmap looks for;
	 * it creates only the last folder level.
	 */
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
	 * Returns the body for HTTP 200 and "" for any other status or a caught exception.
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
		}
		return content;
    }        
   /**
    * For example, start 1000 and end 1045 give stayTime 45. The log URL carries type 3, where
    * ReportThread sends 1 for clicks.
    */
   @Override 
   public void onBackPressed(){  
       endTime = System.currentTimeMillis() / 1000;                 
        long stayTime =endTime-startTime;
        endCalendar = Calendar.getInstance();
       	String url =  String.format(AdUtils.loggingUrlFormat, LocaleTag.encode(bannerId) ,
                						stayTime,LocaleTag.encode(deviceId),
                                        LocaleTag.encode(AdUtils.getVersionName()), 3, LocaleTag.encode(popupUrl)); 
      	Log.v(logTag,"======log:"+url);
      	// The report runs on its own thread so going back does not wait for the network.
      	new Thread(new Runnable() {
      		public void run() {
      			fetchText(url);
      		}
      	}).start();
	   	Intent intent = new Intent(); 
	   	intent.putExtra(AdUtils.imageIdKey, tag); 
	   	// When hosted inside a parent activity, the result must be set on the parent so it reaches
	   	// the caller.
	   	if(getParent() == null)        
			AdImageView.this.setResult(Activity.RESULT_OK, intent); 
	   	else   
			getParent().setResult(Activity.RESULT_OK, intent); 
	   // The result is set first because the default back handling finishes the activity.
	   super.onBackPressed();
   }  


   /**
    * Expects the three AdUtils keys in the extras, as put by AdBanner.onClick.
    */
   @Override 
   public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        Bundle extras = getIntent().getExtras();
        
        popupUrl = extras.getString(AdUtils.imageUrlKey);				
        tag = extras.getString(AdUtils.imageIdKey);
        bannerId = extras.getString(AdUtils.imageBiidKey);
        setContentView(R.layout.adimage_view_layout);         
        context = this;    
        
        deviceId = AdUtils.getInstallationId(context);
        startCalendar = Calendar.getInstance();
        startTime = System.currentTimeMillis() / 1000; 
        adImageView = (ImageView) findViewById(R.id.adImageView);
        closeButton = (Button) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new AdImageClickListener(this));
        storeLocation = getCachePath();
		// Drops the trailing "/" so the folder joins give ".../adcache/popup".
		storeLocation = storeLocation.substring(0, storeLocation.length()-1) ;
		Log.v(logTag, "AdImage STORE_LOCATION =" + storeLocation);      
        // The fetch may hit the network, so it runs off the UI thread; a null result leaves the
        // ImageView empty.
        new Thread(new Runnable() {
        	public void run() {
        		final Bitmap bitmap = fetchBitmap(popupUrl);
        		runOnUiThread(new Runnable() {
        			public void run() {
        				adImageView.setImageBitmap(bitmap);
        			}
        		});
        	}
        }).start();
   } 

}
