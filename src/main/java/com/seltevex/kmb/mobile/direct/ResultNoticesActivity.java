/*
 * Shows the special notices for the route held in RouteSelection, under a header naming the route
 * and its terminus. onCreate reads the locale, fetches the terminus and notice text through the
 * two query helpers, and loads the notice into a WebView as HTML. On tall screens the notice text
 * is enlarged first.
 */
package com.seltevex.kmb.mobile.direct;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.KmbActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.RouteSelection;

public class ResultNoticesActivity extends KmbActivity
{
	private DatabaseHelper database;
	private WebView noticeWebView;
	private TextView busNoLabel;
	private String country;
	private String language;

	/**
	 * Each row overwrites notice, so only the last row's description is returned. If there are no
	 * rows or that description is empty or null, it returns the no_notice string. zh_TW and
	 * zh_HK read desc_chi, zh_CN reads desc_cn, and other locales read desc_eng.
	 */
	private String getNoticeText(String routeno)
	{
		// Quotes in the route are doubled so the value cannot end the SQL string literal.
		Cursor cursor = database.rawQuery("SELECT * FROM kmb_specialnote where route = '" + String.valueOf(routeno).replace("'", "''") + "'");
		cursor.moveToFirst();

		String notice = "";
		
		// The cursor is stepped by hand, once per row, so the loop runs getCount times.
		for (int i = 0; i < cursor.getCount(); i++)
		{
			if (country.equals("TW") && language.equals("zh"))
			{
				notice = cursor.getString(cursor.getColumnIndex("desc_chi"));
			}
			else if (country.equals("HK") && language.equals("zh"))
			{
				notice = cursor.getString(cursor.getColumnIndex("desc_chi"));
			}
			else if (country.equals("CN") && language.equals("zh"))
			{
				notice = cursor.getString(cursor.getColumnIndex("desc_cn"));
			}
			else
			{
				notice = cursor.getString(cursor.getColumnIndex("desc_eng"));
			}

			cursor.moveToNext();
		}

		if (notice == null || notice.equals("")) {
			return getString(R.string.no_notice);
			
		}
		return notice;
	}

	/**
	 * The terminus is the row with stop_seq '999' for this route and bound. The name column
	 * follows the same locale rules as the notice text. With no such row it returns "".
	 */
	private String getTerminusName(String routeno, String bound)
	{
		String result = "";

		// stop_seq is compared as text, so the row must store exactly '999'.
		String query = "SELECT stop_loc_chi1 , stop_loc_cn1 , stop_loc1 , stop_name , stop_name_chi , stop_name_cn FROM kmb_routestopfile where route_no = '" + String.valueOf(routeno).replace("'", "''") + "' and bound ='" + String.valueOf(bound).replace("'", "''") + "' and stop_seq = '999' limit 1 ";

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

	public void backBtnPress(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_result_notices_layout);

		noticeWebView = (WebView)findViewById(R.id.noticeWebView);
		busNoLabel = (TextView) findViewById(R.id.BusNoLabel);

		country = this.getResources().getConfiguration().locale.getCountry();
		language = this.getResources().getConfiguration().locale.getLanguage();

		database = DatabaseHelper.getInstance();
		
		// Route and bound come from the shared RouteSelection fields, which must be set before
		// this screen starts. With no terminus row, the header is the route, the To string and an
		// empty name.
		busNoLabel.setText(RouteSelection.routeNo + " " + getString(R.string.To) + " " + getTerminusName(RouteSelection.routeNo, RouteSelection.bound));

		String content = getNoticeText(RouteSelection.routeNo); 
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int resolution = metrics.heightPixels;
		
		Log.v("ddaattaa1", ""+content);
		
		// Only on displays taller than 900 pixels is each backslash followed by n in the text
		// turned into a line break, and the whole text wrapped in a size 6 font. For example, A,
		// backslash, n, B becomes <font size="6">A<br/>B</font>. On shorter screens the text is
		// shown unchanged.
		if (resolution > 900)
		{
			content = content.replace("\\n", "<br/>");
			content = "<font size=\"6\">" + content + "</font>";
		}
		
		Log.v("ddaattaa2", ""+content);
		
		// The text is loaded as UTF-8 HTML, with the same fixed address given as both the base URL
		// and the history URL.
		noticeWebView.loadDataWithBaseURL("http://www.transit.example", content, "text/html","utf-8", "http://www.transit.example");
	}

	@Override
	public void onDestroy()
	{
		this.noticeWebView = null;
		this.busNoLabel = null;
		this.database = null;
		this.country = null;
		this.language = null;
		super.onDestroy();
	}
}
