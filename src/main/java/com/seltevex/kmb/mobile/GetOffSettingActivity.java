/*
 * Edits a get-off reminder's settings, which are kept in the launching intent's extras: "remind"
 * holds an "HH:mm" time and "repeat" holds weekday index strings. Tapping list row 3 opens a
 * 24-hour time picker, and tapping row 4 opens a multi-choice weekday dialog. The callbacks of
 * both dialogs write back into that same intent and then redraw the list. While the screen is
 * open, selectedDays mirrors "repeat" as Integers. Leaving by the back button or the back key
 * returns the edited intent to the caller with RESULT_OK.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class GetOffSettingActivity extends ListActivity
                                      implements TimePickerDialog.OnTimeSetListener,
                                                 DialogInterface.OnClickListener,
                                                 DialogInterface.OnMultiChoiceClickListener,
                                                 AdapterView.OnItemClickListener
{
    /**
     * The literals run Sunday to Saturday, index 0 to 6, but onCreate replaces both arrays with
     * string resources before any dialog uses them.
     */
    private String[] dayNames = {"Every Sunday",
                                 "Every Monday",
                                 "Every Tuesday",
                                 "Every Wednesday",
                                 "Every Thursday",
                                 "Every Friday",
                                 "Every Saturday"};
    
    String[] shortDayNames =  { "Sun","Mon","Tue","Wed","Thu","Fri","Sat" };
    
    private TimePickerDialog timePicker = null;
    private Dialog repeatDialog = null;
    /**
     * Holds the ticked weekday indexes as Integers, and each must lie in 0..6 because it indexes
     * the seven-slot checkedDays array.
     */
    ArrayList selectedDays = new ArrayList();
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_getoff_setting_layout);
        shortDayNames = getResources().getStringArray(R.array.repeatShortValue);

        dayNames = getResources().getStringArray(R.array.repeatValue);
        // Starts at 00:00 in 24-hour mode, and onItemClick sets the real time before every show.
        timePicker = new TimePickerDialog(this, this, 0, 0,
                true);
        timePicker.setTitle(getResources().getText(R.string.remind_me));

        // The second (negative) button is relabelled as reset and routed to onClick, which handles
        // it as BUTTON_NEGATIVE.
        timePicker.setButton2(getResources().getText(R.string.reset), this);

        Intent intent = getIntent();
        selectedDays.clear();
        // The caller must supply "repeat"; each entry is a decimal string, so "2" becomes Integer
        // 2.
        String[] repeatSelectedDays = intent.getStringArrayExtra("repeat");
        for (int i = 0; i < repeatSelectedDays.length; i++)
            selectedDays.add(new Integer(repeatSelectedDays[i]));

        getListView().setOnItemClickListener(this);
        // The adapter gets the same intent whose extras this screen edits, and invalidateViews
        // redraws the rows after each edit.
        setListAdapter(new GetOffSettingAdapter(this, intent));
    }

    /**
     * Returns the launching intent itself, so every extra changed here reaches the caller; v may
     * be null, as it is when called from onKeyDown.
     */
    public void backBtnPress(View v)
    {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View v, int position,
                            long id)
    {
        Log.v("KMB", "onItemClick");
        // Only rows 3 and 4 react, and any other row just logs.
        if (position == 3)
        {
            Calendar c = Calendar.getInstance();
            Intent intent = getIntent();
            String remindTime = intent.getStringExtra("remind");
            if (remindTime != null && remindTime.length() > 0)
            {
                // Expects "HH:mm", so "07:05" splits into hour 7 and minute 5; an absent or empty
                // value falls back to the current time.
                String[] t = remindTime.split(":");
                timePicker.updateTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
            }
            else
            {
                timePicker.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            }

            timePicker.show();
        }
        else if (position == 4)
        {
            boolean[] checkedDays = new boolean[7];
            for (int i = 0; i < selectedDays.size(); i++)
                checkedDays[((Integer)selectedDays.get(i)).intValue()] = true;
            // The dialog is rebuilt on every open so its ticks match selectedDays, and the field
            // keeps it for the identity check in onClick.
            repeatDialog = new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.repeat)).setMultiChoiceItems(dayNames, checkedDays,
                    this).setPositiveButton(getResources().getText(R.string.confirm), this).create();
            repeatDialog.show();
        }
    } //end function

    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        Intent intent = getIntent();
        // %02d pads each part, so hour 7 and minute 5 are stored as "07:05", the form that
        // onItemClick splits.
        String time = String.format("%02d:%02d", hourOfDay, minute);
        intent.putExtra("remind", time);
        getListView().invalidateViews();

    } //end function

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = getIntent();
        // Checkbox toggles go to the three-argument overload, which passes each one on here as
        // the repeat dialog's confirm.
        if (dialog == timePicker)
        {
            switch (which)
            {

                case DialogInterface.BUTTON_NEGATIVE:

                    // While the reminder is "on", reset is refused with an alert and "remind" is
                    // kept; otherwise "remind" is cleared to an empty string.
                    if (intent.getBooleanExtra("on", false))
                    {
                        AlertDialog dlg = new AlertDialog.Builder(this).setMessage("請設定有效的提示日期").setCancelable(
                                false).setNegativeButton("OK", new GetOffDialogCancelListener(this)).create();
                        dlg.show();
                    }
                    else
                    {
                        intent.putExtra("remind", "");
                    }

                    break;
            }
        }
        else if (dialog == repeatDialog)
        {
            // After sorting with WeekdayComparator, each Integer becomes its decimal string, so 3
            // becomes "3", the same form onCreate parses.
            Collections.sort(selectedDays, new WeekdayComparator(this));
            String[] saveSelectedDays = new String[selectedDays.size()];
            for (int i = 0; i < selectedDays.size(); i++)
                saveSelectedDays[i] = "" + ((Integer)selectedDays.get(i)).intValue();
            intent.putExtra("repeat", saveSelectedDays);
        }
        getListView().invalidateViews();
    } //end function

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        if (isChecked)
        {
            selectedDays.add(new Integer(which));
        }
        else
        {
            // Passing an Integer picks remove(Object), which removes by value, whereas a bare int
            // would remove by position.
            selectedDays.remove(new Integer(which));
        }
        // Each tick is saved at once, so a dialog closed without Confirm returns what the list shows.
        onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    } //end function

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through backBtnPress so the result is set before finishing, and other
                // keys fall to the default handling.
                backBtnPress(null);
                handled = true;
                break;

        }
        if (handled)
        {
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
        return handled;
    } //end function
}
