/*
 * Launches the app under Robolectric to check the disclaimer on the splash screen and the main
 * screen that follows it. Refusing the disclaimer finishes the splash. Agreeing and picking a
 * language stores that language, and a second launch goes straight to the main screen. The last
 * test presses each tab button and checks the activity each tab hosts. It also checks that a saved
 * reminder makes the fourth tab start the reminder screen instead.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 launch and J2 the tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void disagreeClosesTheApp()
    {
        SplashScreenActivity splash = launch();
        // The disclaimer's positive button carries the "Agree" label, which tells the two buttons
        // apart.
        assertEquals(splash.getString(R.string.Agree), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeAndLanguageOpenTheMainScreenAndALaterLaunchSkipsTheDisclaimer()
    {
        MainHomeActivity home = launchToMain(false);
        // After `launchToMain(false)` the default preferences hold language "0", and the tab label
        // and tab screens below show Chinese text.
        assertEquals("0", android.preference.PreferenceManager.getDefaultSharedPreferences(home).getString("language", ""));
        // Only the first three characters are compared, because the label can continue past "點對點".
        assertEquals("點對點", home.tabLabel1.getText().toString().substring(0, 3));
        assertTrue(tab(home, "Module1") instanceof P2PSearchActivity);
        // the screens inside the tabs read the chosen language too
        assertEquals("設定", ((TextView) tab(home, "Module1").findViewById(R.id.button1)).getText().toString());

        // With the disclaimer already agreed, a fresh splash leads straight to the main screen,
        // which `follow` must find.
        SplashScreenActivity again = launch();
        follow(again, MainHomeActivity.class);
    }

    @Test
    public void eachTabOpensItsScreen()
    {
        MainHomeActivity home = launchToMain(true);
        home.onClick(home.tabButton2);
        Activity numbers = tab(home, "Module2");
        assertTrue(numbers instanceof NumberSearchActivity);
        ListView routes = numbers.findViewById(R.id.searchNumberListView);
        // The route list fills from the database after the tab opens, so the test waits for a
        // non-empty adapter.
        waitUntil("the routes from the database", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);

        home.onClick(home.tabButton3);
        assertTrue(tab(home, "Module3") instanceof NearByListActivity);
        home.onClick(home.tabButton4);
        assertTrue(tab(home, "Module4") instanceof GetOffHistoryActivity);

        // A saved reminder route, 2 bound 1, in the "KMB" preferences changes what the fourth tab
        // does.
        home.getSharedPreferences("KMB", Context.MODE_PRIVATE).edit().putString("REMINDER_BUSNO", "2").putString("REMINDER_BUSBOUND", "1").commit();
        // Tab 1 is pressed first, so tab 4 is then pressed from a different tab, and the next
        // started activity must be the reminder screen.
        home.onClick(home.tabButton1);
        home.onClick(home.tabButton4);
        assertEquals(ReminderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
