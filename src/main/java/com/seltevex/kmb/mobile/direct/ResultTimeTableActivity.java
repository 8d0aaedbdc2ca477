/*
 * Shows the timetable for the route and bound in RouteSelection. onCreate first looks for a cached
 * HTML timetable for that route, bound and locale and shows it in a JavaScript-enabled WebView.
 * Only if that file is missing does it build five native tables from kmb_routefreqfile, one per
 * day code. loadFrequencies appends rows into a pair of strings per day code, and refreshTables
 * copies them into the labels. Those strings are shared state that must be empty before the single
 * refreshTables call in onCreate.
 */
package com.seltevex.kmb.mobile.direct;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seltevex.kmb.mobile.KmbActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.model.LocaleTag;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DbUpdateCallback;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.TimetableUpdater;

import java.io.File;

public class ResultTimeTableActivity extends KmbActivity implements DbUpdateCallback
{

	private DatabaseHelper database;

	private TextView busNoLabel;

	private String country;
	private String language;

	// days
	private TextView daysTimeLabel;
	private TextView daysFreqLabel;
	private TableLayout daysTable;
	/**
	 * Each pair below holds newline-joined rows for one day code and is filled by loadFrequencies;
	 * they start empty because rows are appended with +=.
	 */
	private String daysFreq = "";
	private String daysTime = "";

	// mf
	private TextView mfTimeLabel;
	private TextView mfFreqLabel;
	private TableLayout mfTable;
	private String mfFreq = "";
	private String mfTime = "";

	// ms
	private TextView msTimeLabel;
	private TextView msFreqLabel;
	private TableLayout msTable;
	private String msFreq = "";
	private String msTime = "";

	// s
	private TextView sTimeLabel;
	private TextView sFreqLabel;
	private TableLayout sTable;
	private String sFreq = "";
	private String sTime = "";

	// h
	private TextView hTimeLabel;
	private TextView hFreqLabel;
	private TableLayout hTable;
	private String hFreq = "";
	private String hTime = "";

	private WebView webView;
	private ScrollView scrollView;
	
	/**
	 * Same terminus lookup as the notices screen: stop_seq '999', with the name column chosen by
	 * locale, and "" when there is no such row.
	 */
	private String getTerminusName(String routeno, String bound)
	{
		String result = "";

		String query = "SELECT stop_loc_chi1 , stop_loc_cn1 , stop_loc1 , stop_name , stop_name_chi , stop_name_cn FROM kmb_routestopfile where route_no = '" + String.valueOf(routeno).replace("'", "''") + "' and bound ='" + String.valueOf(bound).replace("'", "''")
				+ "' and stop_seq = '999' limit 1 ";

		Cursor cursor = database.rawQuery(query);
		if (cursor.moveToFirst())
		do
		{
			if (country.equals("TW") && language.equals("zh"))
			{ // Taiwan
				result = cursor.getString(cursor.getColumnIndex("stop_name_chi"));

			}
			else if (country.equals("HK") && language.equals("zh"))
			{ // Hong Kong
				result = cursor.getString(cursor.getColumnIndex("stop_name_chi"));

			}
			else if (country.equals("CN") && language.equals("zh"))
			{ // China
				result = cursor.getString(cursor.getColumnIndex("stop_name_cn"));
			}
			else
			// English - default
			{
				result = cursor.getString(cursor.getColumnIndex("stop_name"));
			}
		}
		while (cursor.moveToNext());
		return result;
	}

	/**
	 * Loads the day codes in the order D, MF, MS, S, H, then copies each pair into its labels and
	 * shows its table. Calling it a second time would append the same rows to these strings again.
	 */
	private void refreshTables()
	{
		loadFrequencies("D");
		loadFrequencies("MF");
		loadFrequencies("MS");
		loadFrequencies("S");
		loadFrequencies("H");

		if (daysFreq == null || daysFreq.length() > 0 || daysFreq != "")
		{
			daysTable.setVisibility(View.VISIBLE);

			// Trimming drops the newline after the last row; rows 10 and 15 are stored as 10,
			// newline, 15, newline and shown as 10, newline, 15.
			daysTime = daysTime.trim();
			daysFreq = daysFreq.trim();

			daysTimeLabel.setText(daysTime);
			daysFreqLabel.setText(daysFreq);
		}

		if (mfFreq == null || mfFreq.length() > 0 || mfFreq != "")
		{
			mfTable.setVisibility(View.VISIBLE);

			mfTime = mfTime.trim();
			mfFreq = mfFreq.trim();

			mfTimeLabel.setText(mfTime);
			mfFreqLabel.setText(mfFreq);
		}

		if (msFreq == null || msFreq.length() > 0 || msFreq != "")
		{
			msTable.setVisibility(View.VISIBLE);

			msTime = msTime.trim();
			msFreq = msFreq.trim();

			msTimeLabel.setText(msTime);
			msFreqLabel.setText(msFreq);
		}

		if (sFreq == null || sFreq.length() > 0 || sFreq != "")
		{
			sTable.setVisibility(View.VISIBLE);

			sTime = sTime.trim();
			sFreq = sFreq.trim();

			sTimeLabel.setText(sTime);
			sFreqLabel.setText(sFreq);
		}

		if (hFreq == null || hFreq.length() > 0 || hFreq != "")
		{
			hTable.setVisibility(View.VISIBLE);

			hTime = hTime.trim();
			hFreq = hFreq.trim();

			hTimeLabel.setText(hTime);
			hFreqLabel.setText(hFreq);
		}

		// Asks the scroll view to redraw after the tables' visibility has changed.
		scrollView.invalidate();
	}

	/**
	 * Appends the freq and time columns for the current bound to the given code's pair of strings,
	 * one value plus a newline per row. The column names follow the bound: bound 1 reads freq_1
	 * and time_1.
	 */
	private void loadFrequencies(String code)
	{
		// The route has its quotes doubled; code is always one of the five literal day codes
		// passed by refreshTables.
		Cursor c = database.rawQuery("SELECT * FROM kmb_routefreqfile where route_no = '" + String.valueOf(RouteSelection.routeNo).replace("'", "''") + "' AND day_code = '" + code + "' ");
		c.moveToFirst();

		try
		{
			// When no row matches, the cursor has no row to read, so the first getString throws
			// CursorIndexOutOfBoundsException. The catch leaves that code's strings as they were,
			// and the cursor is still closed below.
			do
			{
				if (code.equals("D"))
				{
					daysFreq += c.getString(c.getColumnIndex("freq_" + RouteSelection.bound)) + "\n";
					daysTime += c.getString(c.getColumnIndex("time_" + RouteSelection.bound)) + "\n";
				}
				else if (code.equals("MF"))
				{
					mfFreq += c.getString(c.getColumnIndex("freq_" + RouteSelection.bound)) + "\n";
					mfTime += c.getString(c.getColumnIndex("time_" + RouteSelection.bound)) + "\n";
				}
				else if (code.equals("MS"))
				{
					msFreq += c.getString(c.getColumnIndex("freq_" + RouteSelection.bound)) + "\n";
					msTime += c.getString(c.getColumnIndex("time_" + RouteSelection.bound)) + "\n";
				}
				else if (code.equals("S"))
				{
					sFreq += c.getString(c.getColumnIndex("freq_" + RouteSelection.bound)) + "\n";
					sTime += c.getString(c.getColumnIndex("time_" + RouteSelection.bound)) + "\n";
				}
				else if (code.equals("H"))
				{
					hFreq += c.getString(c.getColumnIndex("freq_" + RouteSelection.bound)) + "\n";
					hTime += c.getString(c.getColumnIndex("time_" + RouteSelection.bound)) + "\n";
				}
			}
			while (c.moveToNext());
		}
		catch (CursorIndexOutOfBoundsException e)
		{
		}

		c.close();
	}

	public void backBtnPress(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_result_time_table_layout);

		country = this.getResources().getConfiguration().locale.getCountry();
		language = this.getResources().getConfiguration().locale.getLanguage();

		busNoLabel = (TextView) findViewById(R.id.BusNoLabel);
		scrollView = (ScrollView) findViewById(R.id.timeTableScrollView);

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

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled for the cached timetable page, and the client is built with this
		// activity.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TimetableWebViewClient(this));

		database = DatabaseHelper.getInstance();

		busNoLabel.setText(RouteSelection.routeNo + " " + getString(R.string.To) + " " + getTerminusName(RouteSelection.routeNo, RouteSelection.bound));

		// The updater gets this activity as its update callback; here it is used only for the data
		// directory of the cached file.
		TimetableUpdater timetableUpdater = new TimetableUpdater(this, database, this);
		// The cached file name joins the data directory, route, bound and locale tag; route 1A
		// with bound 1 gives the data directory, then 1A_1_, the tag and .html.
		String filename = timetableUpdater.getDataDir() + RouteSelection.routeNo + "_" + RouteSelection.bound + "_" + LocaleTag.getTag(this) + ".html";
		File webFile = new File(filename);
		// Exactly one branch runs, so onCreate makes either the WebView or the scroll view
		// visible, and only the fallback path queries the frequency table.
		if(webFile.exists()) {
			webView.loadUrl("file:///" + webFile.getAbsolutePath());
			webView.setVisibility(View.VISIBLE);
		} else {
			refreshTables();
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy()
	{
		this.daysFreq = null;
		this.daysTime = null;
		this.mfFreq = null;
		this.mfTime = null;
		this.msFreq = null;
		this.msTime = null;
		this.sFreq = null;
		this.sTime = null;
		this.hFreq = null;
		this.hTime = null;

		this.daysTimeLabel = null;
		this.daysFreqLabel = null;

		this.mfTimeLabel = null;
		this.mfFreqLabel = null;

		this.msTimeLabel = null;
		this.msFreqLabel = null;

		this.sTimeLabel = null;
		this.sFreqLabel = null;

		this.hTimeLabel = null;
		this.hFreqLabel = null;

		this.busNoLabel = null;

		this.daysTable = null;
		this.mfTable = null;
		this.msTable = null;
		this.sTable = null;
		this.hTable = null;

		this.database = null;
		this.country = null;
		this.language = null;

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws the table area each time the screen returns to the foreground.
		scrollView.invalidate();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDbUpdated(String date)
	{
	}
}
