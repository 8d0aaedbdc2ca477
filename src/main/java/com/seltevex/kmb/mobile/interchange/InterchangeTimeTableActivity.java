/*
 * Fills a two-route timetable screen from the local route database when the activity is created.
 * onCreate reads the two route numbers and bounds from static fields of RouteSelection and labels
 * each route with its destination stop from getStopName. It then calls loadFrequencies once for
 * each of the five day codes and each route. That method appends newline-separated time and
 * frequency lines to twenty string fields, ten per route. onCreate trims each field, writes it
 * into its label, and shows a table only when its frequency text gained at least one row.
 */
package com.seltevex.kmb.mobile.interchange;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seltevex.kmb.mobile.KmbActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.RouteSelection;

/**
 * Shows the time and frequency tables of two routes side by side: the first and the second route
 * and bound of the interchange from RouteSelection. Each day code (D, MF, MS, S, H) has its own
 * table for each route.
 */
public class InterchangeTimeTableActivity extends KmbActivity {
	/**
	 * Locale country and language codes, read once in onCreate; getStopName compares them to pick
	 * which stop-name column to return.
	 */
	private String country, language;
	/**
	 * Shared instance from DatabaseHelper.getInstance(); it must be assigned before getStopName or
	 * loadFrequencies run, and onCreate assigns it just before the first of those calls.
	 */
	private DatabaseHelper database;
	/**
	 * Copied from RouteSelection in onCreate; each bound later becomes a column-name suffix in
	 * loadFrequencies.
	 */
	private String busNo, bound, secondBusNo, secondBound;

	/**
	 * Header labels, each set to the route number, the localized To string and the destination
	 * stop name.
	 */
	private TextView busNoLabel, busNoSecondLabel;
	/**
	 * First-route time and frequency labels, one pair per day code, each filled from the trimmed
	 * text of the matching first-route field.
	 */
	private TextView daysTimeLabel, daysFreqLabel, mfTimeLabel, mfFreqLabel,
			msTimeLabel, msFreqLabel, sTimeLabel, sFreqLabel, hTimeLabel,
			hFreqLabel;

	/**
	 * Second-route labels, filled in the same way from the alt fields.
	 */
	private TextView sDaysTimeLabel, sDaysFreqLabel, sMfTimeLabel, sMfFreqLabel,
			sMsTimeLabel, sMsFreqLabel, sSTimeLabel, sSFreqLabel, sHTimeLabel,
			sHFreqLabel;

	/**
	 * First-route tables, one per day code; onCreate makes one visible only when its frequency
	 * text gained a row.
	 */
	private TableLayout daysTable, mfTable, msTable, sTable, hTable;
	/**
	 * Second-route tables, shown by the same rule using the alt frequency texts.
	 */
	private TableLayout sDaysTable, sMfTable, sMsTable, sSTable, sHTable;

	/**
	 * Set at the end of onCreate from the display metrics.
	 */
	private int contentWidth;

	/**
	 * First-route accumulators, one frequency and one time string per day code. Each starts as the
	 * literal "" and only grows by whole lines in loadFrequencies. Nothing clears them, so a
	 * second call with the same day code and flag would append the same rows again.
	 */
	private String dayFreqText = "";
	private String dayTimeText = "";
	private String mfFreqText = "";
	private String mfTimeText = "";
	private String msFreqText = "";
	private String msTimeText = "";
	private String sFreqText = "";
	private String sTimeText = "";
	private String hFreqText = "";
	private String hTimeText = "";

	/**
	 * Same layout as the fields above, but filled for the second route when loadFrequencies is
	 * called with firstRoute false.
	 */
	private String altDayFreqText = "";
	private String altDayTimeText = "";
	private String altMfFreqText = "";
	private String altMfTimeText = "";
	private String altMsFreqText = "";
	private String altMsTimeText = "";
	private String altSFreqText = "";
	private String altSTimeText = "";
	private String altHFreqText = "";
	private String altHTimeText = "";

	/**
	 * Returns the localized name of the stop whose stop_seq is '999' for this route and bound.
	 * With limit 1 the loop body runs at most once. If no row matches, it returns "".
	 */
	private String getStopName(String routeNo, String bound) {

		// onCreate shows the name read from the stop_seq '999' row after the To string, as the
		// route's destination.
		Cursor cur = database
				.rawQuery("SELECT stop_loc_chi1 , stop_loc_cn1 , stop_loc1 , stop_name , stop_name_chi , stop_name_cn FROM kmb_routestopfile where route_no = '"
						+ routeNo
						+ "' and bound ='"
						+ bound
						+ "' and stop_seq = '999' limit 1 ");
		String rtn = "";
		// On an empty result moveToFirst returns false, so the loop is skipped and "" is returned.
		if (cur.moveToFirst())
		do {
			// zh_TW and zh_HK both read stop_name_chi and zh_CN reads stop_name_cn. Every other
			// locale, including zh with any other country, falls back to stop_name.
			if (country.equals("TW") && language.equals("zh")) {
				rtn = cur.getString(cur.getColumnIndex("stop_name_chi"));
			} else if (country.equals("HK") && language.equals("zh")) {
				rtn = cur.getString(cur.getColumnIndex("stop_name_chi"));
			}
			else if (country.equals("CN") && language.equals("zh")) {
				rtn = cur.getString(cur.getColumnIndex("stop_name_cn"));
			}
			else {
				rtn = cur.getString(cur.getColumnIndex("stop_name"));
			}

		} while (cur.moveToNext());
		return rtn;
	}

	/**
	 * Appends one line per row of kmb_routefreqfile for the given route and day code. The column
	 * names are built from bound, so bound "X" reads freq_X and time_X. firstRoute picks the first-route
	 * fields when true and the alt fields when false. A day code outside the five known ones
	 * matches no branch and adds nothing.
	 */
	private void loadFrequencies(String daycode, String busNo, String bound, boolean firstRoute) {
		// All columns are selected because the freq_ and time_ columns to read depend on bound and
		// are picked by name for each row below.
		Cursor curFreq = database
				.rawQuery("SELECT * FROM kmb_routefreqfile where route_no = '" + busNo
						+ "' AND day_code = '" + daycode + "' ");
		// The result is ignored. On an empty result the first getString below throws
		// CursorIndexOutOfBoundsException, which the catch absorbs. The throw comes before the
		// assignment, so no field changes.
		curFreq.moveToFirst();

		try {
			do {
				if (firstRoute) {
					if (daycode.equals("D")) {
						// Each row adds one line to both strings. For example, rows (10,
						// 0600-0900) and (15, 0900-2300) leave dayFreqText as "10\n15\n" and
						// dayTimeText as "0600-0900\n0900-2300\n". onCreate trims the trailing
						// newline later.
						dayFreqText = dayFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						dayTimeText = dayTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("MF")) {
						mfFreqText = mfFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						mfTimeText = mfTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("MS")) {
						msFreqText = msFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						msTimeText = msTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("S")) {
						sFreqText = sFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						sTimeText = sTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("H")) {
						hFreqText = hFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						hTimeText = hTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";
					}
				} else {
					// This branch mirrors the first-route one line for line, so a change to how a
					// day code is read must be made in both.
					if (daycode.equals("D")) {
						altDayFreqText = altDayFreqText 
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						altDayTimeText = altDayTimeText 
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("MF")) {
						altMfFreqText = altMfFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						altMfTimeText = altMfTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("MS")) {
						altMsFreqText = altMsFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						altMsTimeText = altMsTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("S")) {
						altSFreqText = altSFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						altSTimeText = altSTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";

					} else if (daycode.equals("H")) {
						altHFreqText = altHFreqText
								+ curFreq.getString(curFreq.getColumnIndex("freq_" + bound))
								+ "\n";
						altHTimeText = altHTimeText
								+ curFreq.getString(curFreq.getColumnIndex("time_" + bound))
								+ "\n";
					}
				}
			} while (curFreq.moveToNext());
		}catch(android.database.CursorIndexOutOfBoundsException e) {
			//empty
		}
		// Reached after the last row or after the caught out-of-bounds exception on an empty
		// result.
		curFreq.close();
	}

	public void backBtnPress(View view) {
		// Ends the activity, returning to the previous screen on the back stack.
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_interchange_time_table_layout);
		// Both codes must be set before the first getStopName call below.
		country = getResources().getConfiguration().locale.getCountry();
		language = getResources().getConfiguration().locale.getLanguage();
		// The routes come from static fields of RouteSelection, not the intent, so this screen
		// shows whatever those fields hold when it is created.
		busNo = RouteSelection.firstRouteNo;
		bound = RouteSelection.firstBound;

		// second route
		secondBusNo = RouteSelection.secondRouteNo;
		secondBound = RouteSelection.secondBound;

		busNoLabel = (TextView) findViewById(R.id.BusNoLabel);
		busNoSecondLabel = (TextView) findViewById(R.id.BusNoSecondLabel);

		daysTimeLabel = (TextView) findViewById(R.id.days_timeLabel);
		daysFreqLabel = (TextView) findViewById(R.id.days_freqLabel);
		mfTimeLabel = (TextView) findViewById(R.id.MF_timeLabel);
		mfFreqLabel = (TextView) findViewById(R.id.MF_freqLabel);
		msTimeLabel = (TextView) findViewById(R.id.MS_timeLabel);
		msFreqLabel = (TextView) findViewById(R.id.MS_freqLabel);
		sTimeLabel = (TextView) findViewById(R.id.S_timeLabel);
		sFreqLabel = (TextView) findViewById(R.id.S_freqLabel);
		hTimeLabel = (TextView) findViewById(R.id.H_timeLabel);
		hFreqLabel = (TextView) findViewById(R.id.H_freqLabel);

		daysTable = (TableLayout) findViewById(R.id.Days_tableLayout);
		mfTable = (TableLayout) findViewById(R.id.MF_tableLayout);
		msTable = (TableLayout) findViewById(R.id.MS_tableLayout);
		sTable = (TableLayout) findViewById(R.id.S_tableLayout);
		hTable = (TableLayout) findViewById(R.id.H_tableLayout);

		sDaysTimeLabel = (TextView) findViewById(R.id.Sdays_timeLabel);
		sDaysFreqLabel = (TextView) findViewById(R.id.Sdays_freqLabel);
		sMfTimeLabel = (TextView) findViewById(R.id.SMF_timeLabel);
		sMfFreqLabel = (TextView) findViewById(R.id.SMF_freqLabel);
		sMsTimeLabel = (TextView) findViewById(R.id.SMS_timeLabel);
		sMsFreqLabel = (TextView) findViewById(R.id.SMS_freqLabel);
		sSTimeLabel = (TextView) findViewById(R.id.SS_timeLabel);
		sSFreqLabel = (TextView) findViewById(R.id.SS_freqLabel);
		sHTimeLabel = (TextView) findViewById(R.id.SH_timeLabel);
		sHFreqLabel = (TextView) findViewById(R.id.SH_freqLabel);

		sDaysTable = (TableLayout) findViewById(R.id.SDays_tableLayout);
		sMfTable = (TableLayout) findViewById(R.id.SMF_tableLayout);
		sMsTable = (TableLayout) findViewById(R.id.SMS_tableLayout);
		sSTable = (TableLayout) findViewById(R.id.SS_tableLayout);
		sHTable = (TableLayout) findViewById(R.id.SH_tableLayout);

		// The views and route fields are already set here, and every query below depends on this
		// instance.
		database = DatabaseHelper.getInstance();
		// Any exception while building the first header is swallowed, leaving that label
		// unchanged; the second header below has no such guard.
		try {
			busNoLabel.setText(busNo + " " + getString(R.string.To) + " "
					+ getStopName(busNo, bound));
		} catch (Exception e) {
		}
		busNoSecondLabel.setText(secondBusNo + " " + getString(R.string.To)
				+ " " + getStopName(secondBusNo, secondBound));

		// Five calls per route, one per day code; each fills only the field pair its code selects,
		// and the false flag sends the second route's rows into the alt fields.
		loadFrequencies("D", busNo, bound, true);
		loadFrequencies("MF", busNo, bound, true);
		loadFrequencies("MS", busNo, bound, true);
		loadFrequencies("S", busNo, bound, true);
		loadFrequencies("H", busNo, bound, true);

		loadFrequencies("D", secondBusNo, secondBound, false);
		loadFrequencies("MF", secondBusNo, secondBound, false);
		loadFrequencies("MS", secondBusNo, secondBound, false);
		loadFrequencies("S", secondBusNo, secondBound, false);
		loadFrequencies("H", secondBusNo, secondBound, false);

		// The field is never null, because it starts as "" and concatenation never yields null. If
		// no row was appended, it still refers to the same "" literal, so length() > 0 and the
		// reference test != "" are both false. Any appended row adds at least "\n", making
		// length() > 0 true. The table therefore shows only when at least one D row was read.
		if (dayFreqText == null || dayFreqText.length() > 0 || dayFreqText != "") {
			daysTable.setVisibility(View.VISIBLE);
			// trim drops the trailing newline, so "10\n15\n" becomes "10\n15" and the label ends
			// without a blank line. Time lines and frequency lines stay paired, row by row.
			dayTimeText = dayTimeText.trim();
			dayFreqText = dayFreqText.trim();
			daysTimeLabel.setText(dayTimeText);
			daysFreqLabel.setText(dayFreqText);
		}

		// Same test and formatting as the D block, applied to the MF texts.
		if (mfFreqText == null || mfFreqText.length() > 0 || mfFreqText != "") {
			mfTable.setVisibility(View.VISIBLE);
			mfTimeText = mfTimeText.trim();
			mfFreqText = mfFreqText.trim();
			mfTimeLabel.setText(mfTimeText);
			mfFreqLabel.setText(mfFreqText);
		}

		if (msFreqText == null || msFreqText.length() > 0 || msFreqText != "") {
			msTable.setVisibility(View.VISIBLE);
			msTimeText = msTimeText.trim();
			msFreqText = msFreqText.trim();
			msTimeLabel.setText(msTimeText);
			msFreqLabel.setText(msFreqText);
		}

		if (sFreqText == null || sFreqText.length() > 0 || sFreqText != "") {
			sTable.setVisibility(View.VISIBLE);
			sTimeText = sTimeText.trim();
			sFreqText = sFreqText.trim();
			sTimeLabel.setText(sTimeText);
			sFreqLabel.setText(sFreqText);
		}

		if (hFreqText == null || hFreqText.length() > 0 || hFreqText != "") {
			hTable.setVisibility(View.VISIBLE);
			hTimeText = hTimeText.trim();
			hFreqText = hFreqText.trim();
			hTimeLabel.setText(hTimeText);
			hFreqLabel.setText(hFreqText);
		}

		// The second-route blocks repeat the first-route ones, using the alt fields and the
		// S-prefixed views.
		if (altDayFreqText == null || altDayFreqText.length() > 0 || altDayFreqText != "") {
			sDaysTable.setVisibility(View.VISIBLE);
			altDayTimeText = altDayTimeText.trim();
			altDayFreqText = altDayFreqText.trim();
			sDaysTimeLabel.setText(altDayTimeText);
			sDaysFreqLabel.setText(altDayFreqText);
		}

		if (altMfFreqText == null || altMfFreqText.length() > 0 || altMfFreqText != "") {
			sMfTable.setVisibility(View.VISIBLE);
			altMfTimeText = altMfTimeText.trim();
			altMfFreqText = altMfFreqText.trim();
			sMfTimeLabel.setText(altMfTimeText);
			sMfFreqLabel.setText(altMfFreqText);
		}

		if (altMsFreqText == null || altMsFreqText.length() > 0 || altMsFreqText != "") {
			sMsTable.setVisibility(View.VISIBLE);
			altMsTimeText = altMsTimeText.trim();
			altMsFreqText = altMsFreqText.trim();
			sMsTimeLabel.setText(altMsTimeText);
			sMsFreqLabel.setText(altMsFreqText);
		}

		if (altSFreqText == null || altSFreqText.length() > 0 || altSFreqText != "") {
			sSTable.setVisibility(View.VISIBLE);
			altSTimeText = altSTimeText.trim();
			altSFreqText = altSFreqText.trim();
			sSTimeLabel.setText(altSTimeText);
			sSFreqLabel.setText(altSFreqText);
		}

		if (altHFreqText == null || altHFreqText.length() > 0 || altHFreqText != "") {
			sHTable.setVisibility(View.VISIBLE);
			altHTimeText = altHTimeText.trim();
			altHFreqText = altHFreqText.trim();
			sHTimeLabel.setText(altHTimeText);
			sHFreqLabel.setText(altHFreqText);
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Fills displaymetrics with the current display size in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// In landscape each route gets half the width, otherwise the full width. For example,
		// 1920x1080 gives 960 and 1080x1920 gives 1080.
		if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
			contentWidth = displaymetrics.widthPixels / 2;
		} else {
			contentWidth = displaymetrics.widthPixels;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		LinearLayout banner = (LinearLayout) findViewById(R.id.adBannerLayout);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
