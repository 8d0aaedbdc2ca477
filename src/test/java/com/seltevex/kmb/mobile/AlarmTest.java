/*
 * Robolectric tests for the fourth tab of the main screen, which lists saved get-off entries, and
 * for the alarms that entry reminders set through AlarmManager. Each test writes BusHistory.txt
 * before launching, so the tab reads that file when it is created. The tests then drive edit mode,
 * deletion, the settings screen and activity results, and inspect the shadow AlarmManager. Some
 * tests call AlarmReceiver.onReceive directly, with the intent saved in an alarm or one built by
 * hand, to check when the next alarm is set for a set of repeat days.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.seltevex.kmb.mobile.engine.AlarmReceiver;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J30 the reminder history (fourth tab) and J31 scheduling a reminder, with the alarms they set. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest
{
    /** A history entry as the bell of a route list stores it (direct.ReminderSaveClickListener). */
    static JSONObject entry(String route, String bound, String stop, String name, String seq) throws Exception
    {
        // Every entry has the same terminus names, and "on" and "top" are false with an empty
        // remindMe, so it starts unpinned and with no reminder; seq is kept as text.
        return new JSONObject().put("BusBound", bound).put("BusNo", route).put("GoToName", "Terminus").put("GoToNameCHI", "總站")
            .put("GoToNameCN", "总站").put("ShopCode", stop).put("StopName", name).put("StopNameCHI", name).put("StopNameCN", name)
            .put("on", false).put("top", false).put("seq", seq).put("remindMe", "");
    }

    /** BusHistory.txt holding these entries, oldest first, then the fourth tab from the launch. */
    static GetOffHistoryActivity historyTab(MainHomeActivity[] home, JSONObject... entries) throws Exception
    {
        // Entries go into the array in argument order, and the first tests expect the list to show
        // them reversed.
        JSONArray a = new JSONArray();
        for (JSONObject e : entries) a.put(e);
        // MODE_PRIVATE replaces any file left by an earlier write, so the tab sees only these
        // entries.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("BusHistory.txt", Context.MODE_PRIVATE))
        {
            out.write(a.toString().getBytes("UTF-8"));
        }
        // The main screen goes back through the one-element array, so callers get both it and the
        // tab from one call.
        home[0] = launchToMain(true);
        // The fourth tab button is pressed before Module4 is looked up, the same order a user
        // takes to reach that screen.
        home[0].onClick(home[0].tabButton4);
        return (GetOffHistoryActivity) tab(home[0], "Module4");
    }

    static List<String> rows(GetOffHistoryActivity history)
    {
        ListView list = history.findViewById(R.id.getOffHistoryListView);
        List<String> out = new ArrayList<>();
        // text() ends each piece with a newline, so a row reads like "2|Terminus|Star
        // Ferry|Delete|", trailing bar included. "Delete" appears even outside edit mode, because
        // a zero-width button is still VISIBLE.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list)).replace('\n', '|'));
        return out;
    }

    static List<ScheduledAlarm> alarms(Context c)
    {
        // These are the alarms Robolectric's shadow recorded as set and not cancelled, in the
        // order it keeps them.
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** What the main screen does with a result for its fourth tab: hands it to that tab's screen. */
    static void returnResult(MainHomeActivity home, int requestCode, Activity from)
    {
        // Activity's hidden dispatchActivityResult is called by reflection with the embedded id
        // "Module4". It gets the request code plus the result code and intent the finished
        // activity set, a null caller and the reason "result". The ComponentCaller parameter must
        // match the platform method's signature.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchActivityResult", ClassParameter.from(String.class, "Module4"),
            ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadowOf(from).getResultCode()),
            ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()), ClassParameter.from(ComponentCaller.class, null),
            ClassParameter.from(String.class, "result"));
    }

    @Test
    public void theHistoryListsNewestFirstDeletesAfterConfirmingAndStartsAReminder() throws Exception
    {
        MainHomeActivity[] home = new MainHomeActivity[1];
        GetOffHistoryActivity history = historyTab(home, entry("81", "1", "ST01", "Sha Tin Town Centre", "4"),
            entry("2", "1", "CS01", "Cheung Sha Wan Plaza", "5"), entry("2", "2", "TS01", "Star Ferry", "5"));
        // The three entries were written oldest first and are shown newest first.
        assertEquals(List.of("2|Terminus|Star Ferry|Delete|", "2|Terminus|Cheung Sha Wan Plaza|Delete|", "81|Terminus|Sha Tin Town Centre|Delete|"), rows(history));
        ListView list = history.findViewById(R.id.getOffHistoryListView);
        // Outside edit mode the delete button takes no width.
        assertEquals(0, list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).getLayoutParams().width);

        // edit mode: the delete buttons; a delete asks first, and Cancel keeps the entry
        history.editButtonClick(history.editButton);
        assertEquals("Done", history.editButton.getText().toString());
        // Row 1 is Cheung Sha Wan Plaza, the middle entry.
        View delete = list.getAdapter().getView(1, null, list).findViewById(R.id.deleteBtn);
        assertNotEquals(0, delete.getLayoutParams().width);
        // The same button view is clicked twice: a confirmation dialog is shown first, and
        // Negative leaves all three rows.
        delete.performClick();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows(history).size());
        delete.performClick();
        // Positive removes only the row that was clicked.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("2|Terminus|Star Ferry|Delete|", "81|Terminus|Sha Tin Town Centre|Delete|"), rows(history));
        // Edit mode is turned off so the tap below starts the reminder; in edit mode the same tap
        // opens the settings screen, as the next test shows.
        history.editButtonClick(history.editButton);

        // a tap starts that reminder, with the stop's alert, and the main screen goes back to its first tab
        list.performItemClick(null, 0, 0);
        // The start is recorded on the main screen's shadow, not on the tab's.
        Intent reminder = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertTrue(reminder.getBooleanExtra("fromList", false));
        // Row 0 is Star Ferry, so the preferences hold route 2, bound 2 and seq 5.
        assertEquals("2 2 5", ReminderTest.prefs().getString("REMINDER_BUSNO", "") + " " + ReminderTest.prefs().getString("REMINDER_BUSBOUND", "") + " " + ReminderTest.prefs().getString("REMINDER_BUSSEQ", ""));
        assertTrue(tab(home[0], "Module1") instanceof P2PSearchActivity);
        // The alert text is filled in later, so the test polls while idling the looper.
        waitUntil("the stop's alert", () -> ReminderTest.prefs().getString("REMINDER_EXTRA", "").equals("Mind the steps to the ferry pier."));

        // the deletion was saved
        try (java.io.FileInputStream in = history.openFileInput("BusHistory.txt"))
        {
            // The file is read back to check that the deletion was written to it, not only to the
            // list.
            assertEquals(2, new JSONArray(new String(in.readAllBytes(), "UTF-8")).length());
        }
    }

    @Test
    public void aScheduledReminderSetsItsAlarmWhichFiresForTheNextRepeatDayAndOffersTheReminder() throws Exception
    {
        MainHomeActivity[] home = new MainHomeActivity[1];
        // Star Ferry, the newer entry, is at position 0 and Sha Tin at position 1.
        GetOffHistoryActivity history = historyTab(home, entry("81", "1", "ST01", "Sha Tin Town Centre", "4"), entry("2", "2", "TS01", "Star Ferry", "5"));
        history.editButtonClick(history.editButton);
        ListView list = history.findViewById(R.id.getOffHistoryListView);
        // In edit mode a tap opens the settings screen for a result rather than starting the
        // reminder.
        list.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult request = shadowOf(home[0]).getNextStartedActivityForResult();
        // Robolectric only records the request, so the settings activity is built from the
        // recorded intent and set up by hand.
        GetOffSettingActivity setting = org.robolectric.Robolectric.buildActivity(GetOffSettingActivity.class, request.intent).setup().get();
        ListView rows = setting.getListView();
        assertEquals("81\nTerminus\nSha Tin Town Centre\n", text(rows.getAdapter().getView(0, null, rows)));

        // a time two hours from now, two repeat days, pinned and on
        Calendar at = Calendar.getInstance();
        // Seconds and milliseconds are cleared because the picker sets only hours and minutes,
        // which lets the trigger time be compared exactly.
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Row 3 of the settings list opens the time picker and row 4 the repeat-day dialog.
        setting.onItemClick(rows, null, 3, 0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 for Sunday. For example,
        // on a Friday (5), in2 is 0 and in5 is 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, in2 = (today + 2) % 7, in5 = (today + 5) % 7;
        setting.onItemClick(rows, null, 4, 0);
        AlertDialog days = dialog();
        // The dialog's items are indexed by that same 0-for-Sunday day number.
        days.getListView().performItemClick(null, in5, 0);
        press(days, DialogInterface.BUTTON_POSITIVE);
        // a second day ticked, the dialog then closed with back rather than Confirm: kept as the list shows it
        setting.onItemClick(rows, null, 4, 0);
        // This tick is made and the dialog is cancelled, yet the row below still lists this day.
        dialog().getListView().performItemClick(null, in2, 0);
        dialog().cancel();
        ((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.onOffCheckBox)).setChecked(true);
        ((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.onOffCheckBox)).setChecked(true);
        // The time row shows the chosen time as zero-padded HH:MM.
        assertEquals(String.format("Time\n%02d:%02d\n", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), text(rows.getAdapter().getView(3, null, rows)));
        String[] shortDays = setting.getResources().getStringArray(R.array.repeatShortValue);
        // The days appear in week order whatever order they were ticked in. With in2 = 0 and in5 =
        // 3, this gives shortDays[0], then shortDays[3].
        assertEquals("Repeat\n" + shortDays[Math.min(in2, in5)] + ", " + shortDays[Math.max(in2, in5)] + "\n", text(rows.getAdapter().getView(4, null, rows)));
        // Back finishes the settings screen with its result, and the host's work of handing that
        // result to the tab is done by hand.
        setting.backBtnPress(null);
        returnResult(home[0], request.requestCode, setting);

        // pinned to the top with the clock mark; its alarm set at that time
        assertEquals("81|Terminus|Sha Tin Town Centre|Delete|", rows(history).get(0));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.clockIconView).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.pinIconView).getVisibility());
        assertEquals(1, alarms(history).size());
        ScheduledAlarm alarm = alarms(history).get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm is set for exactly the picked time.
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);

        // the alarm fires: the next alarm two days on, and the main screen offers the reminder
        Context app = RuntimeEnvironment.getApplication();
        // The time is read before the receiver runs, so it is no later than the receiver's own
        // clock.
        long fired = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(1, alarms(app).size());
        // After today, the next repeat day is in2: 2 × 86,400,000 ms = 172,800,000 ms on, within
        // one minute.
        assertEquals(fired + 2 * 86400000L, alarms(app).get(0).triggerAtTime, 60000);
        // The receiver starts a new main screen, which follow builds.
        MainHomeActivity offered = follow(home[0], MainHomeActivity.class);
        AlertDialog offer = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals("是否設定81 Sha Tin Town Centre落車提示")) offer = (AlertDialog) d;
        assertNotNull("the offer of the reminder", offer);
        press(offer, DialogInterface.BUTTON_POSITIVE);
        Intent reminder = shadowOf(offered).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());
        // Accepting the offer fills in the scheduled entry's route, bound and seq: 81, 1 and 4.
        assertEquals("81 1 4", ReminderTest.prefs().getString("REMINDER_BUSNO", "") + " " + ReminderTest.prefs().getString("REMINDER_BUSBOUND", "") + " " + ReminderTest.prefs().getString("REMINDER_BUSSEQ", ""));
        waitUntil("the stop's alert", () -> ReminderTest.prefs().getString("REMINDER_EXTRA", "").equals("Exit to the town centre on the left."));
    }

    /** The next alarm AlarmReceiver sets for these repeat days (0 = Sunday), in days from now; -1 for none. */
    private static double nextAlarmInDays(int... days)
    {
        // Repeat days are passed as strings and sorted; with single digits, string order and
        // number order agree.
        Context app = RuntimeEnvironment.getApplication();
        String[] repeat = new String[days.length];
        for (int i = 0; i < days.length; i++) repeat[i] = "" + days[i];
        java.util.Arrays.sort(repeat);
        // Earlier alarms are cancelled first, so the first alarm left is the one this call sets.
        for (ScheduledAlarm a : alarms(app)) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        long now = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("BusNo", "2").putExtra("repeat", repeat).putExtra("requestCode", 7));
        // The gap is rounded to the nearest hour, then divided by 24. For example, 167.99 hours
        // rounds to 168, which gives 7.0 days.
        return alarms(app).isEmpty() ? -1 : Math.round((alarms(app).get(0).triggerAtTime - now) / 3600000.0) / 24.0;
    }

    @Test
    public void theNextAlarmIsOnTheNextRepeatDayAfterToday()
    {
        // today uses 0 for Sunday, as the receiver's repeat days do.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // When today is the only day, the next alarm is seven days on; today itself is never
        // chosen again.
        assertEquals("today only: a week on, not again now", 7, nextAlarmInDays(today), 0.1);
        assertEquals(1, nextAlarmInDays((today + 1) % 7, (today + 3) % 7), 0.1);
        assertEquals("yesterday: next week", 6, nextAlarmInDays((today + 6) % 7), 0.1);
        // With today and four days on, today is skipped and the answer is 4.
        assertEquals(4, nextAlarmInDays(today, (today + 4) % 7), 0.1);
        // An empty repeat list leaves no alarm at all, which is reported as -1.
        assertEquals("no repeat: no further alarm", -1, nextAlarmInDays(), 0);
    }

    @Test
    public void deletingAnEntryCancelsItsOwnAlarmAfterOthersMoved() throws Exception
    {
        MainHomeActivity[] home = new MainHomeActivity[1];
        GetOffHistoryActivity history = historyTab(home, entry("81", "1", "ST01", "Sha Tin Town Centre", "4"),
            entry("2", "1", "CS01", "Cheung Sha Wan Plaza", "5"), entry("2", "2", "TS01", "Star Ferry", "5"));
        // alarms for Cheung Sha Wan and Star Ferry (list positions 1 and 0), as the settings screen returns them
        for (int position : new int[] {1, 0})
        {
            // This mimics the settings screen's result: reminder on, not pinned, 07:30, no repeat
            // days. The request code is the list position.
            Intent result = new Intent().putExtra("on", true).putExtra("top", false).putExtra("remind", "07:30").putExtra("repeat", new String[0]);
            // The result goes straight to the tab, without the host.
            history.onActivityResult(position, Activity.RESULT_OK, result);
        }
        // Only Cheung Sha Wan and Star Ferry have alarms.
        assertEquals(2, alarms(history).size());

        // Sha Tin (the oldest) goes, then Cheung Sha Wan, which has moved to its index
        ListView list = history.findViewById(R.id.getOffHistoryListView);
        history.editButtonClick(history.editButton);
        // Position 2 is Sha Tin, which has no alarm, so deleting it leaves both alarms.
        list.getAdapter().getView(2, null, list).findViewById(R.id.deleteBtn).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, alarms(history).size());
        // Cheung Sha Wan is still at position 1 on screen, but in the file's oldest-first order it
        // now sits where Sha Tin was; only Star Ferry's alarm may remain.
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteBtn).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("2|Terminus|Star Ferry|Delete|"), rows(history));
        assertEquals(1, alarms(history).size());
        // Each alarm's saved intent carries its stop code, which shows whose alarm survived.
        assertEquals("TS01", shadowOf(alarms(history).get(0).operation).getSavedIntent().getStringExtra("ShopCode"));
    }

    @Test
    public void pinningAnEntryKeepsEachEntrysOwnAlarm() throws Exception
    {
        MainHomeActivity[] home = new MainHomeActivity[1];
        GetOffHistoryActivity history = historyTab(home, entry("81", "1", "ST01", "Sha Tin Town Centre", "4"),
            entry("2", "1", "CS01", "Cheung Sha Wan Plaza", "5"), entry("2", "2", "TS01", "Star Ferry", "5"));
        // alarms for Cheung Sha Wan and Star Ferry (list positions 1 and 0); Sha Tin (position 2) pinned, which moves the others
        for (int position : new int[] {1, 0, 2})
            history.onActivityResult(position, Activity.RESULT_OK, new Intent().putExtra("on", position < 2).putExtra("top", position == 2).putExtra("remind", "07:30").putExtra("repeat", new String[0]));
        // After pinning, position 1 is Star Ferry and position 2 is Cheung Sha Wan.
        assertEquals(List.of("81|Terminus|Sha Tin Town Centre|Delete|", "2|Terminus|Star Ferry|Delete|", "2|Terminus|Cheung Sha Wan Plaza|Delete|"), rows(history));
        // Star Ferry's reminder turned off: its own alarm goes, Cheung Sha Wan's stays
        history.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("on", false).putExtra("top", false).putExtra("remind", "07:30").putExtra("repeat", new String[0]));
        assertEquals(1, alarms(history).size());
        // The alarm that stays is Cheung Sha Wan's, so the positions that moved did not mix up the
        // two alarms.
        assertEquals("CS01", shadowOf(alarms(history).get(0).operation).getSavedIntent().getStringExtra("ShopCode"));
    }
}
