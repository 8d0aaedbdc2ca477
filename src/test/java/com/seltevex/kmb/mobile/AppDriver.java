package com.seltevex.kmb.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevex.stubs.ReplacementServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would, from its launcher activity, with the replacement server up. */
public final class AppDriver
{
    private AppDriver() {}

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper draw a frame (layout passes wait for the next frame). */
    public static boolean frames()
    {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return true;
    }

    /** The device's location service, where a test reports its fixes. */
    public static LocationManager locationManager()
    {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The dialog on screen now. */
    public static AlertDialog dialog()
    {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", d);
        return d;
    }

    public static void press(AlertDialog d, int which)
    {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity: the disclaimer, or on a later launch straight to the database. */
    public static SplashScreenActivity launch()
    {
        ReplacementServer.start();
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** The activity the given one started, created and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> type)
    {
        Intent[] next = new Intent[1];
        waitUntil("a " + type.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())))
                i = shadowOf(from).getNextStartedActivity();
            next[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** First launch: agrees to the disclaimer, picks the language and lands on the main screen. */
    public static MainHomeActivity launchToMain(boolean english)
    {
        SplashScreenActivity splash = launch();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), english ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL);
        return follow(splash, MainHomeActivity.class);
    }

    /** The screen a tab of the main screen hosts. */
    public static Activity tab(MainHomeActivity home, String module)
    {
        return home.getLocalActivityManager().getActivity(module);
    }

    /** The visible text under a view, one piece a line. */
    public static String text(View v)
    {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b)
    {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
}
