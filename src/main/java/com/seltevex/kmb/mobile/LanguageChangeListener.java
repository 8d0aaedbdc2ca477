/*
 * Applies a language preference change by mapping the chosen value to a Locale and setting it as
 * the process default and on the activity's base resources. It then starts MainHomeActivity with
 * CLEAR_TOP, passing the language code as the "lang" extra.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.preference.Preference;

import java.util.Locale;

class LanguageChangeListener implements Preference.OnPreferenceChangeListener {

    LanguageChangeListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    final SettingPreferenceActivity activity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {

        Locale myLocale = null;

        // "0" gives zh-TW, "1" gives zh-CN and "2" gives en. Any other value, including a
        // non-String object such as an Integer, falls back to zh-TW.
        if (object.equals("0"))
            myLocale = new Locale("zh", "TW");
        else if (object.equals("1"))
            myLocale = new Locale("zh", "CN");
        else if (object.equals("2"))
            myLocale = new Locale("en");
        else
            myLocale = new Locale("zh", "TW");

        // set locale
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        Intent refresh = new Intent(activity, MainHomeActivity.class);
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the language part is passed, so zh-TW and zh-CN both send "zh".
        refresh.putExtra("lang", myLocale.getLanguage());
        activity.startActivity(refresh);

        // Returning true lets the preference store the new value.
        return true;
    }
}
