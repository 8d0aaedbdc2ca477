/*
 * Checks the settings menu of the point-to-point tab. menu opens the menu and follows the
 * SettingPreferenceActivity that a menu button starts, and choose taps a settings row and then
 * picks an entry in the list dialog it opens. One test previews an alert tone through the
 * preference's media player and checks that it is saved only on OK. The other picks Simplified
 * Chinese and checks that the main screen restarts in it. The default locale is restored after
 * every test, since a language choice can change it.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J3: the settings menu of the first tab: alert tones, and the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Captured when JUnit creates the test instance, before the test body runs, so it holds the
     * locale the test started with.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale()
    {
        Locale.setDefault(before);
    }

    /** Opens the settings menu and presses one of its buttons. */
    static SettingPreferenceActivity menu(P2PSearchActivity p2p, int button)
    {
        // The menu layout must be visible before one of its buttons is pressed; this assert
        // catches a menu that failed to open.
        p2p.settingBtnPress(null);
        assertEquals(View.VISIBLE, p2p.findViewById(R.id.menuRelativeLayout).getVisibility());
        p2p.menuBtnPress(p2p.findViewById(button));
        return follow(p2p, SettingPreferenceActivity.class);
    }

    /** Taps a row of the settings list and answers its list dialog with the given choice. */
    static AlertDialog choose(SettingPreferenceActivity settings, int row, int choice)
    {
        // Clears the record of shown dialogs, so the dialog fetched next is the one this row's tap
        // opened and not an earlier one.
        ShadowDialog.reset();
        settings.getListView().performItemClick(null, row, row);
        AlertDialog d = dialog();
        d.getListView().performItemClick(null, choice, choice);
        // Runs the queued main-thread work, so the choice's effects, such as a tone preview or a
        // restart, have happened before the dialog is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void alertToneIsPreviewedAndKeptOnOkOnly()
    {
        // Every data source is given 1000 ms media info, so the shadow player can prepare
        // whichever tone URI the dialog picks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainHomeActivity home = launchToMain(true);
        SettingPreferenceActivity settings = menu((P2PSearchActivity) tab(home, "Module1"), R.id.alertBtn);
        assertEquals(settings.getString(R.string.alert_tone_setting), ((TextView) settings.findViewById(R.id.titleLabel)).getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        // the tone at the stop (fifth row): the chosen one plays, Cancel keeps the old one
        AlertDialog d = choose(settings, 4, 1);
        assertTrue(d.isShowing());
        // The preference's private player field is read by reflection to see which tone the
        // preview loaded.
        android.media.MediaPlayer player = ReflectionHelpers.getField(settings.findPreference("arrive_ringtone"), "player");
        assertEquals(DataSource.toDataSource(settings, android.net.Uri.parse("content://settings/system/notification_sound")), shadowOf(player).getDataSource());
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse("the preview stops with the dialog", player.isPlaying());
        // The stored tone is still the app's raw one, so Cancel discarded the choice made at index
        // 1.
        assertEquals("android.resource://com.seltevex.kmb.mobile/raw/received", prefs.getString("arrive_ringtone", ""));

        press(choose(settings, 4, 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals("content://settings/system/notification_sound", prefs.getString("arrive_ringtone", ""));
        // OK without a tap keeps the tone
        settings.getListView().performItemClick(null, 4, 4);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("content://settings/system/notification_sound", prefs.getString("arrive_ringtone", ""));
    }

    @Test
    public void languageChoiceRestartsTheMainScreenInIt()
    {
        MainHomeActivity home = launchToMain(true);
        assertEquals(home.getString(R.string.partg_tab_p2p), home.tabLabel1.getText().toString());
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        // the menu's back button closes it
        p2p.settingBtnPress(null);
        p2p.backBtnPress(null);
        waitUntil("the menu to close", () -> frames() && p2p.findViewById(R.id.menuRelativeLayout).getVisibility() == View.GONE);

        SettingPreferenceActivity settings = menu(p2p, R.id.languageBtn);
        // The version row's title must end with the version number shown here.
        assertTrue(settings.findPreference("version").getTitle().toString().endsWith(" 1.0.0"));

        choose(settings, 0, 1); // 简体中文
        MainHomeActivity again = follow(settings, MainHomeActivity.class);
        // The main screen is restarted with CLEAR_TOP and a lang extra of zh, and the language
        // preference stores the chosen index, 1.
        assertTrue((again.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("zh", again.getIntent().getStringExtra("lang"));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("language", ""));
        // Only the first three characters are compared; Chinese text there shows the new resources
        // are in use.
        assertEquals("点对点", again.tabLabel1.getText().toString().substring(0, 3));
    }
}
