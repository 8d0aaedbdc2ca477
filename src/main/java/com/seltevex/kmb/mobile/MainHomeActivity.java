/*
 * Hosts the app's four tabs by embedding another activity's window in containerBody through the
 * local activity manager. The reminder tab instead starts ReminderActivity as a separate screen
 * whenever a reminder bus is saved. onCreate sets up shared singletons, analytics custom variables
 * and push registration. When launched with a "BusNo" extra, onCreate also shows a confirmation
 * prompt and updates the saved bus history file. Push registration calls back onResult(boolean,
 * String), which sends the token to the server, while onResult(UpdateTask) stores reminder text.
 * The "KMB" preferences file is shared state: it carries the reminder bus, the reminder text and
 * the home-press flag read by onRestart.
 */
package com.seltevex.kmb.mobile;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.advertisement.AdBanner2;
import com.seltevex.kmb.mobile.engine.AnalyticsTracker;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.C2DMEngine;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.DeviceUtil;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.PushType;
import com.seltevex.kmb.mobile.engine.ReportLogger;
import com.seltevex.kmb.mobile.engine.ResultCallback;
import com.seltevex.kmb.mobile.engine.ScreenInfo;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.kmb.mobile.lbs.LbsManager;
import com.seltevex.cache.ConnectionManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeActivity extends KmbActivityGroup implements View.OnClickListener, 
                                                                  UpdateListener,
                                                                  ResultCallback
{
    /**
     * Set in onCreate before the launch prompt is built, because that prompt uses it as its
     * context; it holds the most recently created instance.
     */
    public static MainHomeActivity instance;

    public ImageView tabButton1;
    public ImageView tabButton2;
    public ImageView tabButton3;
    public ImageView tabButton4;
    TextView tabLabel1;
    private TextView tabLabel2;
    private TextView tabLabel3;
    private TextView tabLabel4;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;

    private AdBanner2 adManager = null;
    /**
     * Holds the index 0..3 of the embedded tab, and the click handler skips reloading when the
     * pressed tab already matches; Java's default makes it 0 before any tab is chosen.
     */
    int currentTab;
    FrameLayout containerBody = null;

    public static AnalyticsTracker analytics;
    LinearLayout tabBar;
    boolean initialized;
    /**
     * Only a real switch to the first tab sets this true, and every tab click first resets it to
     * false.
     */
    public boolean tabChanged = false;
    private boolean firstResume = true;
    
    private int adWidth;
    
    /**
     * Holds route data for the second tab and is consumed by the next switch to that tab.
     */
    String pendingRoutes = null;

    final Handler uiHandler = new MainHandler(this);
    
    @Override
    public void onResult(UpdateTask task)
    {
        // Parses the body as a JSON object and keeps only the first entry of its "response" array,
        // whose "alert", "prefix" and "rsamid" overwrite the REMINDER_* keys. An empty array
        // changes nothing. A missing key or a malformed body throws JSONException before commit,
        // so the stored values stay as they were.
        byte[] data = task.getData();
        try
        {
            JSONObject json = new JSONObject(new String(data));
            JSONArray jsonArray = json.getJSONArray("response");
            String token = (String)task.extra;
            if (jsonArray.length() > 0)
            {
                JSONObject selectItem = jsonArray.getJSONObject(0);
                Log.v("111111111 1", "" + selectItem.toString());
                SharedPreferences prefs = getSharedPreferences("KMB", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("REMINDER_EXTRA", selectItem.getString("alert"));
                editor.putString("REMINDER_PREFIX", selectItem.getString("prefix"));
                editor.putString("REMINDER_RSAMID", selectItem.getString("rsamid"));
                Log.v("KMB", "selectItem.getString(\"alert\") " + selectItem.getString("alert"));
                editor.commit();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished()
    {
    }
    
    @Override
    public void onResult(boolean success, String deviceToken)
    {
        Log.v("C2DMEngine", "didRegisterC2DMService 1 " + success + " " + deviceToken);
        if (success)
        {
            UpdateTask task = new UpdateTask();
            // Only a successful registration is sent on. The URL fills the registerGcmUrl template
            // with the URL-encoded package name, token and device id, and "&pushtype=gcm" is
            // appended when the provider is GCM.
            task.url = String.format(ApiConfig.registerGcmUrl, URLEncoder.encode(getPackageName()), URLEncoder.encode(deviceToken), URLEncoder.encode(DeviceIdentity.getDeviceId(this)));
            if (C2DMEngine.pushProvider == PushType.GCM)
                task.url += "&pushtype=gcm";
            Log.v("KMB", task.url);
            NetworkTask networkTask = new NetworkTask(
                    new MainNetworkCallback(this), task);
            networkTask.execute(); 
        }
        
    }

    /**
     * Scans at most 30 running services for the reminder service's class name and stops at the
     * first match, so a service beyond those 30 counts as not running.
     */
    public boolean isReminderServiceRunning()
    {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);

        for (int i = 0; i < serviceList.size(); i++)
        {
            if (serviceList.get(i).service.getClassName().toString().equals("com.seltevex.kmb.mobile.ReminderService") == true)
            {
                isRunning = true;
                break;
            }
        }
        
        return isRunning;
    }
    
    public void closeAdBtnPress(View v)
    {
       
    }

    @Override
    public void onClick(View v)
    {
        tabChanged = false;
        if (v == tabButton1)
        {
            // Tabs 1 to 3 reload only when a different tab is pressed, and the old embedded window
            // is removed before the new activity is started under its fixed id.
            if (currentTab != 0)
            {
                tabChanged = true;
                containerBody.removeAllViews();
                // startActivity on the local activity manager returns the child's Window, and its
                // decor view becomes the container's only child.
                containerBody.addView(getLocalActivityManager().startActivity("Module1", new Intent(this, P2PSearchActivity.class)).getDecorView());
                currentTab = 0;
                tabButton1.setBackgroundResource(R.drawable.tab01_select);
                tabButton2.setBackgroundResource(R.drawable.tab02);
                tabButton3.setBackgroundResource(R.drawable.tab03);
                tabButton4.setBackgroundResource(R.drawable.tab04);
                tabIcon1.setBackgroundResource(R.drawable.tab_icon_tab01_selected);
                tabIcon2.setBackgroundResource(R.drawable.tab_icon_tab02);
                tabIcon3.setBackgroundResource(R.drawable.tab_icon_tab03);
                tabIcon4.setBackgroundResource(R.drawable.tab_icon_tab04);
                
                tabLabel1.setTextColor(getResources().getColor(R.color.app_blue));
                tabLabel2.setTextColor(getResources().getColor(R.color.white));
                tabLabel3.setTextColor(getResources().getColor(R.color.white));
                tabLabel4.setTextColor(getResources().getColor(R.color.white));

                analytics.trackPageView("/點對點搜尋");
            }
        }
        else if (v == tabButton2)
        {
            if (currentTab != 1)
            {
                containerBody.removeAllViews();
                Intent intentNumber = new Intent(this, NumberSearchActivity.class);
                intentNumber.putExtra("routes", pendingRoutes);
                // Cleared right after handing it over, so a later switch to this tab gets null
                // routes unless new ones were stored.
                pendingRoutes = null;
                containerBody.addView(getLocalActivityManager().startActivity("Module2", intentNumber).getDecorView());
                currentTab = 1;
                tabButton1.setBackgroundResource(R.drawable.tab01);
                tabButton2.setBackgroundResource(R.drawable.tab02_select);
                tabButton3.setBackgroundResource(R.drawable.tab03);
                tabButton4.setBackgroundResource(R.drawable.tab04);
                
                tabIcon1.setBackgroundResource(R.drawable.tab_icon_tab01);
                tabIcon2.setBackgroundResource(R.drawable.tab_icon_tab02_selected);
                tabIcon3.setBackgroundResource(R.drawable.tab_icon_tab03);
                tabIcon4.setBackgroundResource(R.drawable.tab_icon_tab04);
                
                tabLabel1.setTextColor(getResources().getColor(R.color.white));
                tabLabel2.setTextColor(getResources().getColor(R.color.app_blue));
                tabLabel3.setTextColor(getResources().getColor(R.color.white));
                tabLabel4.setTextColor(getResources().getColor(R.color.white));

                analytics.trackPageView("/路線搜尋");
            }                      
        }
        else if (v == tabButton3)
        {
            if (currentTab != 2)
            {
                containerBody.removeAllViews();
                containerBody.addView(getLocalActivityManager().startActivity("Module3", new Intent(this, NearByListActivity.class)).getDecorView());
                currentTab = 2;
                tabButton1.setBackgroundResource(R.drawable.tab01);
                tabButton2.setBackgroundResource(R.drawable.tab02);
                tabButton3.setBackgroundResource(R.drawable.tab03_select);
                tabButton4.setBackgroundResource(R.drawable.tab04);
                
                tabIcon1.setBackgroundResource(R.drawable.tab_icon_tab01);
                tabIcon2.setBackgroundResource(R.drawable.tab_icon_tab02);
                tabIcon3.setBackgroundResource(R.drawable.tab_icon_tab03_selected);
                tabIcon4.setBackgroundResource(R.drawable.tab_icon_tab04);
                
                tabLabel1.setTextColor(getResources().getColor(R.color.white));
                tabLabel2.setTextColor(getResources().getColor(R.color.white));
                tabLabel3.setTextColor(getResources().getColor(R.color.app_blue));
                tabLabel4.setTextColor(getResources().getColor(R.color.white));

                analytics.trackPageView("/鄰近車站");
            }
        }
        else if (v == tabButton4)
        {
            // This tab depends on the saved reminder bus. When both REMINDER_BUSNO and
            // REMINDER_BUSBOUND are empty, it embeds the history list and reloads it even if
            // already shown. When either is set and another tab is current, it opens
            // ReminderActivity on top and leaves currentTab unchanged.
            SharedPreferences prefs = getSharedPreferences("KMB", MODE_PRIVATE);
            String busNo = prefs.getString("REMINDER_BUSNO", "");
            String busBound = prefs.getString("REMINDER_BUSBOUND", "");
            Log.v("KMB", "REMINDER_BUSNO " + busNo + " REMINDER_BUSBOUND " + busBound);

            if (busNo.length() <= 0 && busBound.length() <= 0)
            {
                containerBody.removeAllViews();
                containerBody.addView(getLocalActivityManager().startActivity("Module4", new Intent(this, GetOffHistoryActivity.class)).getDecorView());
                currentTab = 3;
                tabButton1.setBackgroundResource(R.drawable.tab01);
                tabButton2.setBackgroundResource(R.drawable.tab02);
                tabButton3.setBackgroundResource(R.drawable.tab03);
                tabButton4.setBackgroundResource(R.drawable.tab04_select);
                tabIcon1.setBackgroundResource(R.drawable.tab_icon_tab01);
                tabIcon2.setBackgroundResource(R.drawable.tab_icon_tab02);
                tabIcon3.setBackgroundResource(R.drawable.tab_icon_tab03);
                tabIcon4.setBackgroundResource(R.drawable.tab_icon_tab04_selected);
                
                tabLabel1.setTextColor(getResources().getColor(R.color.white));
                tabLabel2.setTextColor(getResources().getColor(R.color.white));
                tabLabel3.setTextColor(getResources().getColor(R.color.white));
                tabLabel4.setTextColor(getResources().getColor(R.color.app_blue));
            }
            else if (currentTab != 3)
            {
                Intent intent = new Intent();
                intent.setClass(this, ReminderActivity.class);
                startActivity(intent);
            } //end if
            // Unlike the other tabs, which track only when they switch, this tab is tracked on
            // every press.
            analytics.trackPageView("/落車提示");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the tablet full-screen setup
        // has to come first.
        if (DeviceUtil.getInstance().isTablet(this))
        {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.new_main_home_layout);
        
        initialized = false;
        // The shared helpers are initialised with this activity before any tab screen is embedded.
        ScreenInfo.getInstance().init(this);
        ReportLogger.getInstance().logLocation(
                "MainHomeActivity.onCreate()",
                "",
                "screen dpi: "
                        + String.valueOf(ScreenInfo.getInstance().getDpi()));
        LbsManager.getInstance().init(this);
        ConnectionManager.getInstance().setConfig(new LocaleContextProvider(this));
        
        analytics = AnalyticsTracker.getInstance();
        String model = Build.MODEL;
        // Custom variable slots 1 to 4 carry the device model, the SDK level, the app version and
        // the language code, all at scope 1.
        analytics.init("UA-XXXXXXXX-X", 10, MainHomeActivity.this);
        analytics.setCustomVar(1, "Android Model", "Android " + model, 1);
        analytics.setCustomVar(2, "Android Version", android.os.Build.VERSION.SDK, 1);
        String appVersion = null;
        try
        {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // When the package lookup fails, the version is reported as "0".
            appVersion = "0";
        }
        analytics.setCustomVar(3, "Android App Version", appVersion, 1);
        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        String uuid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // zh with TW or HK gives "zh-tw" and zh with CN gives "zh-cn", while anything else stays
        // "en"; for example, zh_HK gives "zh-tw" and fr_FR gives "en".
        String langString = "en";
        if (country.equals("TW") && language.equals("zh"))
        {
            langString = "zh-tw";
        }
        else if(country.equals("HK") && language.equals("zh"))
        {
            langString = "zh-tw";
        }
        else if(country.equals("CN") && language.equals("zh"))
        {
            langString = "zh-cn";
        }
        analytics.setCustomVar(4, "Android App Language", langString, 1);
        
        // With no reminder service running, both reminder keys are emptied, so the fourth tab then
        // shows the history list instead of opening ReminderActivity.
        if (isReminderServiceRunning() == false)
        {
            SharedPreferences prefs = getSharedPreferences("KMB",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("REMINDER_BUSNO", "");
            editor.putString("REMINDER_BUSBOUND", "");
            editor.commit();
        }
        
        // Must be assigned before the prompt below, which is built on MainHomeActivity.instance.
        instance = this;

        Intent mainIntent = getIntent();
        Bundle bundle = mainIntent.getExtras();
        // The stop name follows the same locale rule as langString, so zh_TW and zh_HK read
        // "StopNameCHI", zh_CN reads "StopNameCN" and others read "StopName".
        if (bundle != null && bundle.getString("BusNo") != null)
        {
            String busNo = bundle.getString("BusNo");
            String busBound = bundle.getString("BusBound");
            String seq = bundle.getString("seq");
            String shopCode = bundle.getString("ShopCode");
            String stopName = null;
            String[] repeatDays = bundle.getStringArray("repeat");

            if (country.equals("TW") &&
                language.equals("zh"))
            {
                stopName = bundle.getString("StopNameCHI");
            }
            else if (country.equals("HK") &&
                     language.equals("zh"))
            {
                stopName = bundle.getString("StopNameCHI");
            }
            else if (country.equals("CN") &&
                     language.equals("zh"))
            {
                stopName = bundle.getString("StopNameCN");
            }
            else
                stopName = bundle.getString("StopName");
            
            // The prompt cannot be cancelled, so the user must pick View, which goes to
            // ReminderSaveClickListener with the bus, bound, seq and shop code, or Cancel, which
            // goes to MainDialogCancelListener.
            AlertDialog dialog = new AlertDialog.Builder(MainHomeActivity.instance).setMessage(String.format("是否設定%s %s落車提示",
                    busNo,
                    stopName)).setCancelable(false).setPositiveButton("View",
                    new ReminderSaveClickListener(this, busNo, busBound, seq, shopCode))
                    .setNegativeButton("Cancel",
                            new MainDialogCancelListener(this)).create();
            dialog.show();

            try
            {
                     
                // Reads the whole history file, edits at most one entry and writes the full array
                // back. Any exception before the rewrite, such as a missing file or bad JSON, is
                // printed and leaves the file as it was.
                BufferedInputStream bufIn = new BufferedInputStream(openFileInput("BusHistory.txt"));
                byte[] content = new byte[bufIn.available()];
                bufIn.read(content);
                bufIn.close();
               
                JSONArray array = new JSONArray(new String(content));
                Log.v("KMB", "launch input " + array.toString());
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject json = array.getJSONObject(i);

                    // Only the first entry matching bus, bound and shop code is switched off, and
                    // only when the launch carried an empty repeat array.
                    if (json.getString("BusNo").equals(busNo) &&
                        json.getString("BusBound").equals(busBound) &&
                        json.getString("ShopCode").equals(shopCode) &&
                        repeatDays.length == 0)
                    {
                        json.put("on", false);
                        break;
                    }
                }
                Log.v("KMB", "launch input 2 " + array.toString());
                FileOutputStream fileOut = openFileOutput("BusHistory.txt", MODE_PRIVATE);
                fileOut.write(array.toString().getBytes());
                fileOut.close();
                
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } //end if
        
        Log.v("MainHomeActivity", "MainHomeActivity onCreate c2dm " + C2DMEngine.registered);
        // The listener is set before registering so that the registration result reaches
        // onResult(boolean, String), and the sender passed depends on pushProvider.
        C2DMEngine.listener = this;
        if (C2DMEngine.pushProvider == PushType.GCM)
            C2DMEngine.register(this, "YOUR_GCM_SENDER_ID");
        else
            C2DMEngine.register(this, "push-sender@mail.example");
        Log.v("MainHomeActivity", "MainHomeActivity onCreate c2dm " + C2DMEngine.registered);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // In landscape the ad gets half the width, so 1280x720 gives 640; in portrait it gets the
        // full width, so 720x1280 gives 720.
        this.adWidth = metrics.widthPixels > metrics.heightPixels?metrics.widthPixels/2:metrics.widthPixels;
        ViewGroup imagePanel = (ViewGroup) findViewById(R.id.adImageLayout);
        containerBody = (FrameLayout) findViewById(R.id.containerBody);
        
        tabBar = (LinearLayout)this.findViewById(R.id.mainTabBar);

        tabLabel1 = (TextView) this.findViewById(R.id.btnModule1_t);
        tabLabel2 = (TextView) this.findViewById(R.id.btnModule2_t);
        tabLabel3 = (TextView) this.findViewById(R.id.btnModule3_t);
        tabLabel4 = (TextView) this.findViewById(R.id.btnModule4_t);
        
        tabIcon1 = (ImageView) this.findViewById(R.id.btnModule1_s);
        tabIcon2 = (ImageView) this.findViewById(R.id.btnModule2_s);
        tabIcon3 = (ImageView) this.findViewById(R.id.btnModule3_s);
        tabIcon4 = (ImageView) this.findViewById(R.id.btnModule4_s); 
        
        tabButton1 = (ImageView) this.findViewById(R.id.btnModule1);
        tabButton2 = (ImageView) this.findViewById(R.id.btnModule2);
        tabButton3 = (ImageView) this.findViewById(R.id.btnModule3);
        tabButton4 = (ImageView) this.findViewById(R.id.btnModule4);
        
        tabButton1.setOnClickListener(this);
        tabButton3.setOnClickListener(this);
        tabButton2.setOnClickListener(this);
        tabButton4.setOnClickListener(this);

        // Posted to the tab bar's message queue, so MainTabSetupRunnable runs after onCreate
        // returns, when all the views above have already been found.
        tabBar.post(new MainTabSetupRunnable(this));

    } //end function

    @Override
    public void onDestroy()
    {
        // containerBody is dropped before super.onDestroy, the analytics session started in
        // onCreate is stopped, and the push engine no longer reports to this screen.
        containerBody = null;
        // Cleared only if it still points here, so a newer instance's registration is left in
        // place.
        if (C2DMEngine.listener == this)
            C2DMEngine.listener = null;
        analytics.stopSession();
        Log.e("TAG", "KMB: destroyed MainHomeActivity");
        super.onDestroy();
    } //end function

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(this.getClass().getName(), "keyCode:" + keyCode);
        // The search key forces the second tab under the same "Module2" id, reloading it even when
        // shown and passing no routes; the key is still handed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            containerBody.removeAllViews();
            containerBody.addView(getLocalActivityManager().startActivity("Module2", new Intent(this, NumberSearchActivity.class)).getDecorView());
            currentTab = 1;
            tabButton1.setBackgroundResource(R.drawable.tab01);
            tabButton2.setBackgroundResource(R.drawable.tab02_select);
            tabButton3.setBackgroundResource(R.drawable.tab03);
            tabButton4.setBackgroundResource(R.drawable.tab04);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onRestart()
    {
        Log.v("MainHomeActivity", "MainHomeActivity onRestart");
        SharedPreferences prefs;
        prefs = getSharedPreferences("KMB",
                MODE_PRIVATE);
        // The flag is cleared before ReminderActivity is started, so each time the flag is set it
        // opens that screen once.
        if (prefs.getBoolean("PRESS_HOME", false) == true)
        {
            prefs.edit().putBoolean("PRESS_HOME", false).commit();
            Intent intent = new Intent();
            intent.setClass(this, ReminderActivity.class);
            startActivity(intent);
        }
        super.onRestart();

    }

    public void onResume()
    {
        if (firstResume) {
            firstResume = false;
        }
        super.onResume();
        Log.v("MainHomeActivity", "MainHomeActivity onResume c2dm " + C2DMEngine.registered);
    } //end function

    public void onStart()
    {
        super.onStart();
        
        
        Log.v("MainHomeActivity", "MainHomeActivity onStart");
    }
    public void onStop()
    {
        super.onStop();
    }
}
