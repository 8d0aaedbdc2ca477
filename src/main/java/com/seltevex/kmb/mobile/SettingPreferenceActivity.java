/*
 * Preference screen whose content depends on the int "type" extra: 2 loads the alert-tone settings
 * and 3 the language settings with the app version, each from a tablet or a phone XML resource
 * chosen by DeviceUtils.isTablet. Any other value loads no preferences, leaving only the layout.
 */
package com.seltevex.kmb.mobile;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.seltevex.kmb.mobile.engine.DeviceUtils;

public class SettingPreferenceActivity extends PreferenceActivity {

	ListPreference languagePreference;

	public void backBtnPress(View v) {
		this.finish();

		int type = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_setting_layout);

		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		// Defaults to 0 when absent, which matches neither branch.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 2) {
			if (DeviceUtils.isTablet(this)) {
				addPreferencesFromResource(R.xml.setting_preference_tablet);
			} else {
				addPreferencesFromResource(R.xml.setting_preference);
			}
			titleLabel.setText(R.string.alert_tone_setting);

			// The three ringtone lists each get their own SettingNoOpChangeListener instance bound
			// to this activity.
			ListPreference twoStopsAwayTone = (ListPreference) findPreference("arrive_ringtone_2");
			twoStopsAwayTone.setOnPreferenceChangeListener(new SettingNoOpChangeListener(this));

			ListPreference oneStopAwayTone = (ListPreference) findPreference("arrive_ringtone_1");
			oneStopAwayTone.setOnPreferenceChangeListener(new SettingNoOpChangeListener(this));

			ListPreference arrivalTone = (ListPreference) findPreference("arrive_ringtone");
			arrivalTone.setOnPreferenceChangeListener(new SettingNoOpChangeListener(this));

		} else if (type == 3) {
			if (DeviceUtils.isTablet(this)) {
				addPreferencesFromResource(R.xml.language_preference_tablet);
			} else {
				addPreferencesFromResource(R.xml.language_preference);
			}
			titleLabel.setText(R.string.language_setting);
			titleLabel.setText(R.string.Setting);

			// Same "language" key that SplashScreenActivity writes its language ids into.
			this.languagePreference = (ListPreference) findPreference("language");
			this.languagePreference.setOnPreferenceChangeListener(new LanguageChangeListener(this));
			
			// Stays empty if the package lookup fails, so the title becomes the version label
			// followed by a space.
			String versionName = "";
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// The "version" entry must be a DialogPreference in the language XML or the cast
			// fails; both its title and its dialog message show the version.
			DialogPreference dialogPreference = (DialogPreference) findPreference("version");
			dialogPreference.setTitle(getResources().getString(R.string.version) + " " + versionName);
			dialogPreference.setDialogMessage(getResources().getString(R.string.version)+ " " + versionName);
			
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.e("TAG", "KMB: destroyed SettingPreferenceActivity");
	}
}
