/*
 * Preference change listener that accepts every new value by returning true, so the preference
 * saves it, and does nothing else.
 */
package com.seltevex.kmb.mobile;

import android.preference.Preference;

class SettingNoOpChangeListener implements Preference.OnPreferenceChangeListener {

    SettingNoOpChangeListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    final SettingPreferenceActivity activity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
