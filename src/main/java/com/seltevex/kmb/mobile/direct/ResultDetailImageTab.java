/*
 * Shows one bus stop for a route as a three-tab screen and lets the user bookmark it. onCreate
 * reads the stop code, route, bound and seq from the launching intent. It then looks up the stop
 * through queryStopName, which also caches the stop's name in all three languages, and builds the
 * tabs, each started with only the stop code. bookmarkBtnPress later saves those cached names, so
 * it depends on onCreate having run the lookup first.
 */
package com.seltevex.kmb.mobile.direct;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.seltevex.kmb.mobile.MapfullActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.StreetfullActivity;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DeviceUtils;
import com.seltevex.kmb.mobile.engine.ScreenInfo;
import com.seltevex.kmb.mobile.ui.TextFitTextView;

public class ResultDetailImageTab extends TabActivity
{
	private TabHost tabHost;
	private DatabaseHelper database;
	private String country;
	private String language;

	private String stopCode;
	private String enStopName;
	private String tcStopName;
	private String cnStopName;
	
	private String routeNo;
	private String bound;
	private String seq;

	private TextFitTextView busNoLabel;

	/**
	 * Custom tab indicators in tab order; index 0 starts with a white background and red text,
	 * while the other two start red.
	 */
	TextView[] tabLabels;
	
	/**
	 * Gives the sp size used for the route label on non-English locales. A tablet whose reported
	 * width is not 320 gets 25 when the width is 240 and 28 otherwise; every other device gets 20.
	 * For example, a tablet reporting 800 gets 28.
	 */
	private int getLabelTextSizeSp()
	{
		if (DeviceUtils.isTablet(this)&&ScreenInfo.getInstance().getWidth()!=320)
		{
			if (ScreenInfo.getInstance().getWidth() == 240)
				return 25;
			else
				return 28;
		}
		else
		{
			return 20;
		}
	}



	/**
	 * Returns the name column picked by locale: zh with TW or HK reads stop_name_chi, zh with CN
	 * reads stop_name_cn, and anything else reads stop_name. As a side effect it stores all three
	 * names in the fields that bookmarkBtnPress saves. The query is limited to one row, so the
	 * loop body runs once for a found stop.
	 */
	private String queryStopName(String code)
	{
		String result;

		// Single quotes are doubled so the code stays inside the SQL string literal; for example
		// O'K becomes O''K.
		Cursor c = database.rawQuery("SELECT stop_name, stop_name_chi, stop_name_cn FROM kmb_RS_stopinfo where stop_code = '" + String.valueOf(code).replace("'", "''") + "' limit 1");
		c.moveToFirst();

		do
		{
			if (country.equals("TW") && language.equals("zh"))
			{ // Taiwan
				result = c.getString(c.getColumnIndex("stop_name_chi"));
			}
			else if (country.equals("HK") && language.equals("zh"))
			{ // Hong Kong
				result = c.getString(c.getColumnIndex("stop_name_chi"));
			}
			else if (country.equals("CN") && language.equals("zh"))
			{ // China
				result = c.getString(c.getColumnIndex("stop_name_cn"));
			}
			else
			// English - default
			{
				result = c.getString(c.getColumnIndex("stop_name"));
			}

			enStopName = c.getString(c.getColumnIndex("stop_name"));
			cnStopName = c.getString(c.getColumnIndex("stop_name_cn"));
			tcStopName = c.getString(c.getColumnIndex("stop_name_chi"));

		}
		while (c.moveToNext());
		c.close();
		return result;
	}

	public void backBtnPress(View v)
	{
		finish();
	}

	/**
	 * Saves route, bound, stop, seq and the three cached names as entry number KMBlength, using
	 * that index as the suffix of every key. The entry is refused if an existing one matches on
	 * all four of route, bound, stop and seq, and also once the count has reached the limit.
	 */
	public void bookmarkBtnPress(View v)
	{
		SharedPreferences settings = getSharedPreferences("KMBookmark", MODE_PRIVATE);
		SharedPreferences.Editor editor;

		// at most 10 bookmarks (index 0 to 9)
		int length = settings.getInt("KMBlength", 0);

		if (length < 10)
		{
			boolean savedBm = false;
			for (int i = 0; i < length; i++)
			{
				// Missing keys read as a single space, so only a stored entry with all four values
				// equal counts as a duplicate.
				if ((routeNo.equals(settings.getString("route_key" + i, " ")) && bound.equals(settings.getString("bound_key" + i, " "))
						&& stopCode.equals(settings.getString("stop_key" + i, " ")) && seq.equals(settings.getString("seq_key" + i, " "))))
				{
					new AlertDialog.Builder(this).setMessage("same bookmarked")
							.setPositiveButton(android.R.string.ok, null)
							.create()
							.show();
					savedBm = true;
					break;
				}
			}

			if (savedBm == false)
			{
				editor = settings.edit();

				// save bookmark information
				editor.putString("route_key" + length, routeNo);
				editor.putString("bound_key" + length, bound);
				editor.putString("stop_key" + length, stopCode);
				editor.putString("seq_key" + length, seq);

				editor.putString("en_key" + length, enStopName);
				editor.putString("tc_key" + length, tcStopName);
				editor.putString("cn_key" + length, cnStopName);

				// Worked example: with KMBlength 3 the entry goes under route_key3 through cn_key3
				// and the count becomes 4, so the next bookmark lands at index 4.
				editor.putInt("KMBlength", length + 1);

				editor.commit();

				new AlertDialog.Builder(this).setMessage("bookmarked")
						.setPositiveButton(android.R.string.ok, null)
						.create()
						.show();
			}
		}
		else
		{
			new AlertDialog.Builder(this).setMessage("max")
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_result_image_tab);

		tabLabels = new TextView[3];
		tabLabels[0] = new TextView(this);
		tabLabels[0].setText(R.string.arrtime);
		tabLabels[0].setGravity(Gravity.CENTER);
		tabLabels[0].setBackgroundColor(getResources().getColor(R.color.White));
		tabLabels[0].setTextColor(getResources().getColor(R.color.Red));
		
		tabLabels[1] = new TextView(this);
		tabLabels[1].setText(R.string.street);
		tabLabels[1].setGravity(Gravity.CENTER);
		tabLabels[1].setBackgroundColor(getResources().getColor(R.color.Red));
		tabLabels[2] = new TextView(this);
		tabLabels[2].setText(R.string.map);
		tabLabels[2].setGravity(Gravity.CENTER);
		tabLabels[2].setBackgroundColor(getResources().getColor(R.color.Red));

		database = DatabaseHelper.getInstance();

		// The extras must hold stop_code and routeno. bound and seq are "" if they are absent.
		Bundle bundle = getIntent().getExtras();
		stopCode = bundle.getString("stop_code");
		routeNo = bundle.getString("routeno");
		
		try
		{
			bound = bundle.getString("bound", "");
			seq = bundle.getString("seq", "");
			Log.v("xseqq", seq + "seqq~"  + stopCode);
		} catch (Exception ex)
		{

		}

		busNoLabel = (TextFitTextView) findViewById(R.id.BusNoLabel);

		country = this.getResources().getConfiguration().locale.getCountry();
		language = this.getResources().getConfiguration().locale.getLanguage();

		// English keeps the label's own sizing; other locales get one value as both the default
		// and the minimum size.
		if (!language.equals("en"))
		{
			busNoLabel.setDefaultTextSizeInSP(getLabelTextSizeSp());
			busNoLabel.setMinTextSizeInSP(getLabelTextSizeSp());
		}
		// This must run before any bookmark press, because it fills enStopName, tcStopName and
		// cnStopName.
		busNoLabel.setText(routeNo + " " + queryStopName(stopCode));

		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		Bundle mBundle;
		Intent mIntent;
		TabHost.TabSpec mSpec;

		// One bundle holding only the stop code is shared by all three tab intents.
		mBundle = new Bundle();
		mBundle.putString("stop_code", stopCode);

		mIntent = new Intent().setClass(this, MapfullActivity.class);
		mIntent.putExtras(mBundle);
		mSpec = tabHost.newTabSpec("1").setIndicator(tabLabels[0])
				.setContent(mIntent);
		tabHost.addTab(mSpec);

		mIntent = new Intent().setClass(this, StreetfullActivity.class);
		mIntent.putExtras(mBundle);
		mSpec = tabHost.newTabSpec("2").setIndicator(tabLabels[1])
				.setContent(mIntent);
		tabHost.addTab(mSpec);

		mIntent = new Intent().setClass(this, ResultDetailImageTabeta.class);
		mIntent.putExtras(mBundle);
		mSpec = tabHost.newTabSpec("3").setIndicator(tabLabels[2])
				.setContent(mIntent);
		tabHost.addTab(mSpec);

		tabHost.setOnTabChangedListener(new TabColorListener(this));
	}
}
