/*
 * Launch screen that picks a startup path from stored flags. onCreate shows a full-screen splash
 * image, resets the update-expiry prompt when the installed version name changes, then branches:
 * with no first-launch flag it shows the disclaimer; otherwise it compares the installed version
 * with the one saved in KMB_VERSION_NAME, saving it and asking for a language when newer, or else
 * starting the data update thread. Language choices are stored as ids under the default
 * preferences' "language" key, which applySavedLocale maps back to a locale. openMainHome hands
 * over to the main screen and ends this one.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DeviceUtil;
import com.seltevex.kmb.mobile.engine.SingleShotImageView;

import java.util.Locale;

public class SplashScreenActivity extends Activity {

	DatabaseHelper database;
	int splashDuration = 2500;
	int adDuration = 4000;

	private Thread loadingThread;
	private boolean firstLaunch = false;
	private SharedPreferences firstLaunchPrefs = null;
	private SharedPreferences versionPrefs = null;
	private String cachedVersionName = "";
	

	final Handler handler = new SplashHandler(this);

	// App version
	final String getVersionName() {
		// An empty cache means not yet read; a failed lookup is swallowed and leaves it empty, so
		// the next call tries again.
		if (cachedVersionName.equals("")) {
			try {
				cachedVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
		}
		return cachedVersionName;
	}

	// Save/load version
	final void saveVersion(String version) {
		SharedPreferences.Editor editor = versionPrefs.edit();
		editor.putString("prefs_apk_version", version);
		// commit writes synchronously, so the version is stored before the caller goes on to the
		// language dialog.
		editor.commit();
	}

	private String getSavedVersion() {
		// "0" is returned when no version has been saved yet.
		return versionPrefs.getString("prefs_apk_version", "0");
	}

	// Apply language
	final void applyLanguage(String lang) {
		Locale locale;
		int lang_id;
		// Only "en" selects English (id 2); any other input selects zh-TW (id 0). The ids follow
		// the scheme applySavedLocale reads: applyLanguage("en") stores "2", which
		// applySavedLocale turns back into Locale("en").
		if (lang.equals("en")) {
			locale = new Locale("en");
			lang_id = 2;
		} else {
			locale = new Locale("zh", "TW");
			lang_id = 0;
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Updating the base context's resources makes this activity's later resource lookups use
		// the chosen locale.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("language", String.valueOf(lang_id));
		editor.commit();
	}

	// Disclaimer
	private void showDisclaimer() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through Agree or Disagree.
		build.setTitle(R.string.Disclaimer).setMessage(R.string.DisclaimerContent).setCancelable(false)
				.setPositiveButton(this.getString(R.string.Agree), new SplashAgreeClickListener(this)).setNegativeButton(this.getString(R.string.Disagree),
	            new SplashExitClickListener(this));
		;

		final AlertDialog dialog = build.create();
		dialog.show();
	}

	// Language choose
	final void showLanguageDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("");
		build.setMessage(R.string.select_lang);
		// One editor on the first-launch preferences is shared by both button listeners.
		SharedPreferences.Editor editor = firstLaunchPrefs.edit();
		build.setPositiveButton(R.string.select_lang_english, new SplashEnglishClickListener(this, editor))
				.setNeutralButton(R.string.select_lang_chinese, new SplashTraditionalChineseClickListener(this, editor)).setCancelable(false)
				.show();
	}

	// Start init thread
	final void startDataUpdate() {
		new SplashInitThread(this).start();
	}

	final void startWorker() {
		// Unlike the init thread in startDataUpdate, this thread is kept in loadingThread.
		loadingThread = new SplashDelayThread(this);
		loadingThread.start();
	}

	final void applySavedLocale() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
		String locale = preference.getString("language", "0");
		Locale savedLocale = null;
		// Ids "0", "1" and "2" map to zh-TW, zh-CN and en; any other stored value, and the default
		// when nothing is stored, give zh-TW.
		if (locale.equals("0")) {
			savedLocale = new Locale("zh", "TW");
		} else if (locale.equals("1")) {
			savedLocale = new Locale("zh", "CN");
		} else if (locale.equals("2")) {
			savedLocale = new Locale("en");
		} else {
			savedLocale = new Locale("zh", "TW");
		}
		Locale.setDefault(savedLocale);
		Configuration config = new Configuration();
		config.locale = savedLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	boolean adClosed;
	boolean navigated;
	private SingleShotImageView splashImage;
	/**
	 * Static, so the loaded splash drawable is reused by later instances of this activity.
	 */
	private static Drawable splashDrawable;
	
	final void openMainHome() {
		startActivity(new Intent(SplashScreenActivity.this, MainHomeActivity.class));
		this.finish();
		// Called after finish so the push-up animations replace the default transition.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	public void closeAdBtnPress(View v) {
		adClosed = true;
		openMainHome();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		System.gc();
		
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen_layout);

		firstLaunchPrefs = getSharedPreferences("KMB_IS_FIRST_LAUNCH", Context.MODE_PRIVATE);
		versionPrefs = getSharedPreferences("KMB_VERSION_NAME", Context.MODE_PRIVATE);
		
		if (splashImage == null) {
			splashImage = (SingleShotImageView) findViewById(R.id.splashImage);
		}
		if (splashDrawable == null) {
			splashDrawable = getResources().getDrawable(R.drawable.splash_screen);
		}
		splashImage.setBackgroundDrawable(splashDrawable);

		Log.v("KMB", firstLaunchPrefs.getAll().toString());
		// False when the key was never written, which sends control to the disclaimer flow below.
		firstLaunch = firstLaunchPrefs.getBoolean("IS_FIRST_LAUNCH", false);

		adClosed = false;
		navigated = false;

		String newVersionName = "0";

		try {
			newVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		Log.v("vveerr", "aa" + newVersionName);

		// Reset the update expiry prompt when the version changed
		SharedPreferences default_preference;
		default_preference = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor default_editor = default_preference.edit();
		// On first run the stored name is "", which differs from any installed name, so the prompt
		// timestamp is reset to -1 then as well.
		if (!newVersionName.equals(default_preference.getString("versionname", ""))) {
			default_editor.putLong("last_update_expiry_prompt", -1);
		}
		default_editor.putString("versionname", newVersionName);
		default_editor.commit();

		if (!firstLaunch) {
			// First launch flow
			showDisclaimer();
		} else {
			// App update flow
			int versionCompare = DeviceUtil.getInstance().compareVersions(getVersionName(), this.getSavedVersion());
			if (versionCompare > 0) {
				this.saveVersion(getVersionName());
				this.showLanguageDialog();
			} else {
				startDataUpdate();
			}
		}
	}
}
