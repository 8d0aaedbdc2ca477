/*
 * Follows the English choice's flow with "TW" passed to applyLanguage. It sets the language, puts
 * prefs_lang_set_or_not as true into the given editor and starts the data update.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SplashTraditionalChineseClickListener implements DialogInterface.OnClickListener {

    SplashTraditionalChineseClickListener(SplashScreenActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    final SplashScreenActivity activity;
    final SharedPreferences.Editor editor;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The value passed is the string "TW", and applyLanguage decides what it selects.
        activity.applyLanguage("TW");
        // Not committed here; the flag persists only once the editor's owner commits or applies
        // it.
        editor.putBoolean("prefs_lang_set_or_not", true);
        activity.startDataUpdate();
    }
}
