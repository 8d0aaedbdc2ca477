/*
 * Shows a full-screen banner ad that fills its layout's image and close button from a JSON ad
 * service. refresh() records the show time and starts a background thread. That thread's run()
 * builds the request URL from the package, installation id, a screen-size bucket and the version
 * name. It parses the first ad into the fields and loads its image through a file cache, reporting
 * only by sending message code 1, 2 or 0 to the handler. Clicks route by the ad's action parameter
 * to a popup dialog, an external intent or a full-screen image activity, with tracking started on
 * a separate thread.
 */
package com.seltevex.advertisement;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.AdStyleable;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenAdBanner extends RelativeLayout implements View.OnClickListener, Runnable {
    /**
     * Shared by all instances and by the static bitmap helpers, but set only by the attribute
     * constructor, so the cache paths depend on that constructor having run at least once.
     */
    public static String storeLocation;
    private String appPackage;
    private final String logTag;

    Bitmap bitmap;
    /**
     * run() does its work only when this is 0; startFetch sets it to 0 just before starting the
     * thread.
     */
    int loadState;
    /**
     * Seconds between automatic refreshes, defaulting to 10; scheduleRefresh multiplies it by
     * 1000.
     */
    int refreshInterval;
    String adId;
    long lastRefreshTime;
    long lastShowTime;
    int popupWidth;
    int popupHeight;
    String description;
    String actionClass;
    String actionParam;
    String popupUrl;
    AdListener adListener;
    /**
     * Only the value 1 makes refresh() schedule another refresh.
     */
    int autoRefresh;
    Context context;
    final Handler handler;
    Timer refreshTimer;
    String deviceId;
    /**
     * Set only by the attribute constructor; with the one-argument constructor both stay 0, so
     * run() picks the 320x480 bucket.
     */
    int screenWidth;
    int screenHeight;
    ProgressBar loadingBar;
    ImageView adImage;
    Button closeButton;

    
    /**
     * Programmatic constructor: it reads no attributes or screen metrics, leaves loadingBar null,
     * and does not set storeLocation.
     */
    public FullScreenAdBanner(Context context) {
        super(context);
        this.refreshInterval = 10;

        this.description = "";
        this.actionClass = "";
        this.actionParam = "";
        this.popupUrl = "";
        this.autoRefresh = 0;
        this.appPackage = "com.femmedepivot.banner";
        this.logTag = "MSTAdBanner";
        this.handler = new MessageHandler(this);


        Log.e(this.logTag, "AdBanner New ");

        AdUtils.setContext(context);

        LayoutInflater.from(context).inflate(R.layout.full_screen_ad_layout,
                this);
        this.context = context;
        this.refreshTimer = new Timer();
        this.deviceId = AdUtils.getInstallationId(context);
        this.adImage = ((ImageView) findViewById(R.id.adBanner_Image));
        this.closeButton = ((Button) findViewById(R.id.closeAdBtn));

        // Taps on the whole banner go to onClick, while the close button gets its own listener.
        setOnClickListener(this);
        this.closeButton.setOnClickListener(new CloseClickListener(this));
    }

    
    /**
     * Constructor used for XML inflation; it casts the context to Activity to read display
     * metrics, so it must be given an Activity.
     */
    public FullScreenAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.refreshInterval = 10;
        this.description = "";
        this.actionClass = "";
        this.actionParam = "";
        this.popupUrl = "";
        this.autoRefresh = 0;
        this.appPackage = "com.femmedepivot.banner";
        this.logTag = "MSTAdBanner";
        this.handler = new MessageHandler(this);

        AdUtils.setContext(context);

        LayoutInflater.from(context).inflate(R.layout.full_screen_ad_layout,
                this);
        this.context = context;
        this.refreshTimer = new Timer();
        this.deviceId = AdUtils.getInstallationId(context);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        this.loadingBar = ((ProgressBar) findViewById(R.id.adBanner_loadingbar));
        this.adImage = ((ImageView) findViewById(R.id.adBanner_Image));
        this.closeButton = ((Button) findViewById(R.id.closeAdBtn));

        // Index 3 supplies the app package, replacing the default even with null; index 0 is the
        // auto-refresh flag and index 4 the refresh interval.
        TypedArray a = context.obtainStyledAttributes(attrs, AdStyleable.BANNER_ATTRS);

        this.appPackage = a.getString(3);
        String auto = a.getString(0);
        // A missing value becomes 0, but a non-numeric one throws NumberFormatException out of the
        // constructor.
        this.autoRefresh = Integer.parseInt(auto != null ? auto : "0");
        // mkdirs below creates the adcache folder and any missing parents on first use.
        String cachePath = this.context.getExternalCacheDir().getAbsolutePath() + "/adcache/";

        File f = new File(cachePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // cache directory path without the trailing slash
        storeLocation = cachePath;
        // For example, .../cache/adcache/ becomes .../cache/adcache, so the helpers can append
        // File.separator themselves.
        storeLocation = cachePath.substring(0, storeLocation.length() - 1);
        
        // A missing or non-numeric value falls back to 10 seconds.
        try {
            this.refreshInterval = Integer.parseInt(a.getString(4));
        } catch (Exception e) {
            this.refreshInterval = 10;
        }

        setOnClickListener(this);
        this.closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Blocking GET that returns the UTF-8 body for status 200 and an empty string for any other
     * status or a caught exception, so call it off the UI thread.
     */
    public static String fetchUrlContent(String url) {
        String body = "";
        try {
            HttpGet req = new HttpGet(url);
            HttpResponse resp = new DefaultHttpClient().execute(req);
            if (resp.getStatusLine().getStatusCode() == 200) {
                body = EntityUtils.toString(resp.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * A cancelled Timer cannot take new tasks, so a fresh one is made each time; the task runs
     * once, e.g. 10 seconds becomes a 10000 ms delay.
     */
    private void scheduleRefresh(int seconds) {
        this.refreshTimer.cancel();
        this.refreshTimer = new Timer();

        RefreshTask task = new RefreshTask(this);
        this.refreshTimer.schedule(task, seconds * 1000);
    }

    /**
     * Also catches any other exception, so run() always gets a string; an empty one then fails
     * JSON parsing and leads to message code 0.
     */
    private static String fetchUrlContentSafe(String url) {
        String body = "";
        try {
            HttpGet req = new HttpGet(url);
            HttpResponse resp = new DefaultHttpClient().execute(req);
            if (resp.getStatusLine().getStatusCode() == 200) {
                body = EntityUtils.toString(resp.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Hides the image until the handler reacts and resets loadState so run() proceeds; each call
     * starts a new thread.
     */
    private void startFetch() {
        this.adImage.setVisibility(View.INVISIBLE);

        Thread t = new Thread(this);
        this.loadState = 0;
        t.start();
    }

    /**
     * Starts the request on a new TrackingThread and returns without waiting for it.
     */
    private void trackEvent(String url) {
        TrackingThread t = new TrackingThread(this, url);
        t.start();
    }

    /**
     * Returns the cached file when it decodes; otherwise downloads, decodes and writes a JPEG copy
     * under storeLocation/banner, returning null if the download or decode fails.
     */
    private static Bitmap loadBitmap(String urlStr) {

        Bitmap bm = null;

        if ((bm = loadBitmapFromCache(urlStr)) != null) {
            return bm;
        }

        try {
            URL url = new URL(urlStr);

            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.connect();

            InputStream in = connection.getInputStream();
            bm = BitmapFactory.decodeStream(in);
            in.close();

            URL url1 = null;
            try {
                url1 = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String filename = url1.getFile();

            // The file name is the last segment of getFile(), which keeps any query, e.g.
            // /img/ad1.png?v=2 is stored as ad1.png?v=2.
            String[] nameArray = filename.split("/");

            String outputFile = storeLocation + File.separator + "banner" + File.separator + nameArray[nameArray.length - 1];

            String actionFile = storeLocation + File.separator + "banner";
            File fileDir = new File(actionFile);
            // mkdir creates only this last level; its parent storeLocation was created by the
            // attribute constructor.
            if (!fileDir.isDirectory()) {
                fileDir.mkdir();
            }

            File file = new File(outputFile);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 JPEG, whatever the source format, so the cached copy keeps the URL's
                // file name but holds JPEG data without transparency.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }


    /**
     * Builds the same path as loadBitmap and returns null when that file cannot be decoded; any
     * exception or OutOfMemoryError is logged and also yields null.
     */
    private static Bitmap loadBitmapFromCache(String urlString) {
        String filePathPrefix = null;
        Bitmap bm = null;
        try {
            if (urlString != null) {
                // Just decode the file
                filePathPrefix = storeLocation + File.separator + "banner";
                URL url = null;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                String filename = url.getFile();

                String[] nameArray = filename.split("/");

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                String outputFile = filePathPrefix + File.separator
                        + nameArray[nameArray.length - 1];
                bm = BitmapFactory.decodeFile(outputFile, options);
            }
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }


    /**
     * Stamps lastShowTime in seconds since the epoch, starts a fetch, and when autoRefresh is 1
     * schedules a RefreshTask after refreshInterval seconds.
     */
    public final void refresh() {
        String pkg = this.appPackage;
        int interval = this.refreshInterval;

        this.appPackage = pkg;

        this.lastShowTime = (System.currentTimeMillis() / 1000L);
        startFetch();

        if (this.autoRefresh == 1)
            scheduleRefresh(interval);
    }

    /**
     * An http action opens the popup dialog; any other non-empty action goes to an external VIEW
     * intent and then fetches a new ad. With no action but a popup URL it opens AdImageView, and
     * otherwise it just fetches.
     */
    public void onClick(View v) {
        String action = this.actionParam;
        if ((action != null) && (!action.equals(""))) {
            if (action.startsWith("http")) {
                AdPopupDialog dlg = new AdPopupDialog(this.context,
                        this.actionClass, action, this.appPackage, this.adId, this.deviceId);
                dlg.show();
                trackEvent(this.actionParam);
            } else {
                if (action.startsWith("rhttp")) {
                    action = action.substring(1, action.length());
                }

                String smsBody = null;
                if (action.startsWith("sms:")) {
                    // Example: sms:12345?body=Hi%20there gives smsBody "Hi there" and action
                    // sms:12345; pos + 6 skips the six characters of ?body=.
                    int pos = action.lastIndexOf("?body=");
                    if (pos != -1) {
                        smsBody = URLDecoder.decode(action.substring(pos + 6));
                        action = action.substring(0, pos);
                    }

                }
                
                Uri uri = Uri.parse(action);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the intent start even when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (smsBody != null) {
                    intent.putExtra("sms_body", smsBody);
                    if (action.startsWith("sms:"));
                } else {
                    if (action.startsWith("sms:")) {
                        intent.putExtra("sms_body", "");
                    }
                    
                }
                try {
                    this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this link
                }
                startFetch();
                trackEvent(this.actionParam);
            }
        } else if ((this.adId != null) && (!"".equals(this.popupUrl))) {
            // This path casts the context to Activity for startActivityForResult and the
            // transition, so the banner must live in an Activity.
            Intent intent = new Intent();
            intent.setClass(this.context, AdImageView.class);
            Bundle bundle = new Bundle();
            bundle.putString(AdUtils.imageUrlKey, this.popupUrl);
            // With no tag set this passes the string "null".
            bundle.putString(AdUtils.imageIdKey, String.valueOf(getTag()));
            intent.putExtras(bundle);
            ((Activity) this.context).startActivityForResult(intent, 0);
            ((Activity) this.context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            trackEvent(this.popupUrl);
        } else {
            startFetch();
        }
    }

    /**
     * Drops the background drawable reference when the view leaves its window, then requests a
     * garbage collection.
     */
    protected void onDetachedFromWindow() {
        setBackgroundDrawable(null);

        System.gc();
    }

    /**
     * Runs on the thread from startFetch and only fills fields and posts messages, leaving view
     * changes to the handler.
     */
    public void run() {
        if (this.loadState == 0) {
            int width;
            int height;

            // 160000 pixels is the threshold: a 480x800 screen (384000) requests 640x960, while
            // 240x320 (76800) requests 320x480.
            if (this.screenWidth * this.screenHeight >= 160000) {
                width = 640;
                height = 960;
            } else {
                width = 320;
                height = 480;
            }

            // Spaces anywhere in the formatted URL become underscores, e.g. a version name "1.0
            // beta" is sent as 1.0_beta.
            String urlString = String.format(AdUtils.bannerUrlFormat, this.appPackage, this.deviceId,
                    width, height, AdUtils.getVersionName()).replaceAll(" ", "_");

            String body = fetchUrlContentSafe(urlString);
            try {
                JSONObject json = new JSONObject(body);
                // Only responsecode "0" counts as success, and only the first element of response
                // is read.
                if (json.getString("responsecode").equals("0")) {
                    JSONObject ad = json.getJSONArray("response").getJSONObject(0);
                    this.adId = ad.getString("biid");
                    // The popup sizes arrive as strings, so a non-numeric value throws
                    // NumberFormatException and ends in message code 0.
                    this.popupWidth = Integer.parseInt(ad.getString("bannerSize_popup_width"));
                    this.popupHeight = Integer.parseInt(ad.getString("bannerSize_popup_height"));
                    this.description = ad.getString("bannerInfo_desc");
                    this.actionClass = ad.getString("bannerInfo_action_class");
                    this.actionParam = ad.getString("bannerInfo_action_para");
                    this.popupUrl = ad.getString("bannerInfo_popup_url");
                    // This may be null if the download fails; message 1 is still sent.
                    this.bitmap = loadBitmap(ad.getString("bannerInfo_url"));
                    Message message = new Message();
                    message.what = 1;
                    this.handler.sendMessage(message);
                } else {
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
    }

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
	}
}
