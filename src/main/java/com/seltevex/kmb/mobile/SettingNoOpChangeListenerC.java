package com.seltevex.kmb.mobile;

import android.preference.Preference;

class SettingNoOpChangeListenerC implements Preference.OnPreferenceChangeListener {

    SettingNoOpChangeListenerC(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    final SettingPreferenceActivity activity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        // Returning true accepts the new value so the preference stores it; nothing else happens.
        return true;
    }
}
