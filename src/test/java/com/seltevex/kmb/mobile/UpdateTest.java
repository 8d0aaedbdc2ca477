/*
 * Tests the first tab's update flow against the replacement server. The shipped data is dated
 * 20140101, older than the server's 2014-03-01, so the tab shows a badge and an expiry prompt. An
 * accepted update applies the server's delta, unpacks the timetable pages and stores today as the
 * data date; a failed download leaves all of that unchanged. Dialogs are found through next, which
 * scans the shown dialogs from the static index shown onward. Each test resets shown to 0, because
 * Robolectric clears its dialog list per test but not this static field.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.TimetableUpdater;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.stubs.ReplacementServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12: the update badge and expiry prompt from the status reply, and the update of the route data. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
    /**
     * The date label holds the data date as yyyyMMdd.
     */
    static String dbDate(P2PSearchActivity p2p)
    {
        return ((TextView) p2p.findViewById(R.id.dbDate)).getText().toString();
    }

    static String one(String sql)
    {
        // Uses the app's shared DatabaseHelper, so it sees the data an update changed. The query
        // must return at least one row, since the first row is read directly.
        Cursor c = DatabaseHelper.getInstance().rawQuery(sql);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** The next dialog titled Update, once it shows (the GPS dialog may come between). */
    static AlertDialog next()
    {
        // Starts after the last dialog found, so the same Update dialog is never returned twice.
        // For example, once a prompt is found at index 0, the next call starts at index 1.
        int from = shown;
        AlertDialog[] d = new AlertDialog[1];
        // Polls until an Update-titled dialog appears, passing over others, such as the GPS
        // dialog, that may come between.
        waitUntil("an update dialog", () -> {
            java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = from; i < all.size(); i++)
                if (all.get(i) instanceof AlertDialog && "Update".equals(String.valueOf(shadowOf((AlertDialog) all.get(i)).getTitle())))
                {
                    d[0] = (AlertDialog) all.get(i);
                    shown = i + 1;
                    return true;
                }
            return false;
        });
        return d[0];
    }

    private static int shown = 0;

    static String message(AlertDialog d)
    {
        return shadowOf(d).getMessage().toString();
    }

    /** The shipped data is older than the server's: badge and prompt. */
    static AlertDialog expiryPrompt(P2PSearchActivity p2p)
    {
        waitUntil("the update badge", () -> p2p.findViewById(R.id.tvUpdateBadge1).getVisibility() == View.VISIBLE);
        AlertDialog prompt = next();
        // The message is also used as the failure text, so a mismatch reports what the prompt
        // actually said.
        assertTrue(message(prompt), message(prompt).contains("2014-03-01"));
        return prompt;
    }

    static int prompts(P2PSearchActivity p2p)
    {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && message((AlertDialog) d).contains("out of date")) n++;
        return n;
    }

    static void assertUpdated(P2PSearchActivity p2p)
    {
        // Today's date in the same yyyyMMdd form that the label and the DB_DATE preference hold.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        waitUntil("the new date", () -> dbDate(p2p).equals(today));
        assertEquals(today, p2p.getSharedPreferences("KMB", Context.MODE_PRIVATE).getString("DB_DATE", ""));
        // the delta of the server is applied to the rebuilt database: a new special note and a new fare
        assertEquals("From 1 March the route also runs on Sunday mornings from 07:00.", one("SELECT desc_eng FROM kmb_specialnote WHERE route = '60X'"));
        // Compared with a delta of 0, so the fare must be exactly 14.5.
        assertEquals(14.5, Double.parseDouble(one("SELECT normal_fare FROM kmb_routestopfile WHERE route_no = '68X' AND bound = '1' AND stop_seq = 0")), 0);
        // the timetable pages are unpacked for the timetable screen
        assertTrue(new File(p2p.getExternalCacheDir(), "timetable/60X_1_en.html").exists());
        // the new date is no longer out of date: the badge goes
        waitUntil("the badge to go", () -> p2p.findViewById(R.id.tvUpdateBadge1).getVisibility() != View.VISIBLE);
        // Fails only if the latest dialog is a progress dialog that is still showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateButtonAsksThenDownloadsAndAppliesTheDeltaAndOnceADayIsEnough()
    {
        shown = 0;
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        assertEquals("20140101", dbDate(p2p));
        AlertDialog prompt = expiryPrompt(p2p);
        press(prompt, DialogInterface.BUTTON_POSITIVE); // labelled Cancel
        // Cancelling leaves the shipped date in place.
        assertEquals("no change", "20140101", dbDate(p2p));

        // the prompt comes at most once a day
        home.onClick(home.tabButton2);
        home.onClick(home.tabButton1);
        // Switching to the second tab and back makes the first tab ask for the status again. The
        // test waits for the second getappupdatestatus request, then idles so any second prompt
        // can show before prompts are counted.
        waitUntil("the status again", () -> ReplacementServer.requests("getappupdatestatus").size() >= 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A single prompt across both status replies shows the once-a-day limit.
        assertEquals(1, prompts(p2p));

        p2p.updateBtnPress(null);
        AlertDialog ask = next();
        // Pressing update first asks, naming the server's data date.
        assertEquals("New route data (2014-03-01) is ready to download.", message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertUpdated(p2p);

        // within a day of an update the button only says so
        p2p.updateBtnPress(null);
        AlertDialog again = next();
        // Right after an update, the same button answers with the noupdate string instead of
        // asking.
        assertEquals(p2p.getString(R.string.noupdate), message(again));
    }

    @Test
    public void expiryPromptOkUpdatesWithoutAskingAgain()
    {
        shown = 0;
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        press(expiryPrompt(p2p), DialogInterface.BUTTON_NEGATIVE); // labelled OK
        // OK on the expiry prompt goes straight to the download, with no second question.
        assertUpdated(p2p);
    }

    /** A version check reply with this body, as the updater receives it. */
    static UpdateTask versionReply(String body)
    {
        // Fields are set as the updater's version check reply carries them, with the body as bytes
        // in the default charset.
        UpdateTask task = new UpdateTask();
        task.type = "1";
        task.extra = "0";
        task.setData(body.getBytes());
        return task;
    }

    @Test
    public void aVersionReplyThatCannotBeReadIsShownAndOneWithoutTimetableDataAppliesTheDelta()
    {
        shown = 0;
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        press(expiryPrompt(p2p), DialogInterface.BUTTON_POSITIVE);
        // An HTML body cannot be read as the JSON reply; the updater shows an Update dialog and
        // the date stays unchanged.
        new TimetableUpdater(p2p, DatabaseHelper.getInstance(), p2p).onResult(versionReply("<html>Service Unavailable</html>"));
        assertTrue(next().isShowing());
        assertEquals("20140101", dbDate(p2p));

        // A reply with responsecode 0 and only a delta URL, with no timetable data, still applies
        // the delta: the date becomes today and the 60X note appears.
        new TimetableUpdater(p2p, DatabaseHelper.getInstance(), p2p).onResult(versionReply("{\"responsecode\":\"0\",\"responsemsgtc\":\"\",\"responsemsgsc\":\"\",\"responsemsgen\":\"\",\"deltadataurl\":\"http://updates.example/delta.plist\"}"));
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        waitUntil("the new date", () -> dbDate(p2p).equals(today));
        assertEquals("From 1 March the route also runs on Sunday mornings from 07:00.", one("SELECT desc_eng FROM kmb_specialnote WHERE route = '60X'"));
    }

    @Test
    public void aDownloadThatFailsRecordsNoUpdate()
    {
        shown = 0;
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        AlertDialog prompt = expiryPrompt(p2p);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        p2p.updateBtnPress(null);
        AlertDialog ask = next();
        // Stopped only after the question is shown, so only the download meets a down server. The
        // finally block restarts it for later tests.
        ReplacementServer.stop();
        try
        {
            press(ask, DialogInterface.BUTTON_POSITIVE);
            // The latest dialog right after OK is taken to be the download's progress dialog; its
            // closing marks the end of the failed download.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitUntil("the download to fail", () -> !progress.isShowing());
        }
        finally
        {
            ReplacementServer.start();
        }
        assertEquals("20140101", dbDate(p2p));
        // No UPDATETIME is stored after a failed download.
        assertFalse(p2p.getSharedPreferences("KMB", Context.MODE_PRIVATE).contains("UPDATETIME"));
        // The delta's 60X note is absent, so none of the delta was applied.
        assertEquals("0", one("SELECT count(*) FROM kmb_specialnote WHERE route = '60X'"));
    }
}
