/*
 * Shows, for both routes of an interchange, the route number with its terminus name and the
 * route's special notes. onCreate copies the routes and bounds from RouteSelection.
 * getTerminusName and getSpecialNote then query the database through DatabaseHelper and choose the
 * name or note column by the device locale. The locale codes and databaseManager are set in
 * onCreate before either lookup, since both read them. Each route's note is loaded as HTML into
 * its own WebView.
 */
package com.seltevex.kmb.mobile.interchange;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.RouteSelection;

/**
 * Shows the terminus and the special notes for both routes of the interchange. Route and bound are
 * read from RouteSelection at creation.
 */
public class InterchangeNoticesActivity extends Activity {
	private WebView noticeWebView, secondNoticeWebView;
	private DatabaseHelper databaseManager;
	private String countryCode, languageCode, firstRouteNo, firstBound,
			secondRouteNo, secondBound;

	private TextView firstBusLabel, secondBusLabel;

	/**
	 * Wraps a value as a quoted SQL literal with inner single quotes doubled; a null value is
	 * quoted as the text null.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * If several rows match, the text of the last one wins. No rows, or an empty or null text,
	 * shows no_notice instead.
	 */
	private String getSpecialNote(String routeNo) {
		String notice = "";

		Cursor cursorNote = databaseManager
				.rawQuery("SELECT * FROM kmb_specialnote where "
						+ "route" + " = " + sqlText(routeNo));
		cursorNote.moveToFirst();

		for (int i = 0; i < cursorNote.getCount(); i++) {

			// Column choice by locale: zh with TW or HK reads desc_chi, zh with CN reads desc_cn,
			// and any other locale, including zh with another country, reads desc_eng.
			if (countryCode.equals("TW") && languageCode.equals("zh")) {
				notice = cursorNote.getString(cursorNote
						.getColumnIndex("desc_chi"));

			} else if (countryCode.equals("HK") && languageCode.equals("zh")) {
				notice = cursorNote.getString(cursorNote
						.getColumnIndex("desc_chi"));

			} else if (countryCode.equals("CN") && languageCode.equals("zh")) {
				notice = cursorNote.getString(cursorNote
						.getColumnIndex("desc_cn"));

			} else {
				notice = cursorNote.getString(cursorNote
						.getColumnIndex("desc_eng"));
			}

			cursorNote.moveToNext();
		}

		if (notice == null || notice.equals("")) {
			notice = getString(R.string.no_notice);
		}

		return notice;

	}

	/**
	 * The terminus is the row whose stop_seq is '999'. A route with no such row gives "".
	 */
	private String getTerminusName(String routeNo, String bound) {
		String terminusName = "";

		// limit 1 means the do-while below runs at most once; the same locale rule as the notes
		// picks stop_name_chi, stop_name_cn or stop_name.
		Cursor cursor = databaseManager
				.rawQuery("SELECT stop_loc_chi1 , stop_loc_cn1 , stop_loc1 , "
						+ "stop_name , stop_name_chi , stop_name_cn FROM kmb_routestopfile where route_no = "
						+ sqlText(routeNo)
						+ " and bound ="
						+ sqlText(bound)
						+ " and stop_seq = '999' limit 1 ");
		// moveToFirst returns false on an empty result, so the loop is skipped and the empty name
		// is returned.
		if (cursor.moveToFirst())
		do {

			if (countryCode.equals("TW") && languageCode.equals("zh")) {
				terminusName = cursor.getString(cursor
						.getColumnIndex("stop_name_chi"));

			} else if (countryCode.equals("HK") && languageCode.equals("zh")) {
				terminusName = cursor.getString(cursor
						.getColumnIndex("stop_name_chi"));

			} else if (countryCode.equals("CN") && languageCode.equals("zh")) {

				terminusName = cursor.getString(cursor
						.getColumnIndex("stop_name_cn"));

			} else {

				terminusName = cursor.getString(cursor
						.getColumnIndex("stop_name"));
			}
		} while (cursor.moveToNext());

		return terminusName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_interchange_notices_layout);

		countryCode = getResources().getConfiguration().locale.getCountry();
		languageCode = getResources().getConfiguration().locale.getLanguage();

		firstRouteNo = RouteSelection.firstRouteNo;
		firstBound = RouteSelection.firstBound;
		secondRouteNo = RouteSelection.secondRouteNo;
		secondBound = RouteSelection.secondBound;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen height in pixels decides the note text size below.
		int height = dm.heightPixels;

		noticeWebView = (WebView) findViewById(R.id.noticeWebView);
		secondNoticeWebView = (WebView) findViewById(R.id.noticeSecondWebView);

		firstBusLabel = (TextView) findViewById(R.id.BusNoLabel);
		secondBusLabel = (TextView) findViewById(R.id.BusNoSecondLabel);

		countryCode = getResources().getConfiguration().locale.getCountry();
		languageCode = getResources().getConfiguration().locale.getLanguage();

		databaseManager = DatabaseHelper.getInstance();

		// Any exception from the first terminus lookup is swallowed and the label keeps its layout
		// text; the second lookup below has no such guard.
		try {
			firstBusLabel.setText(firstRouteNo + " " + getString(R.string.To)
					+ " " + getTerminusName(firstRouteNo, firstBound));
		} catch (Exception e) {

		}


		String notice = getSpecialNote(firstRouteNo);
		// larger text on tall screens
		if (height > 900) {
			// Only heights above 900 px wrap the note, so a 1280 px screen gets size 6 text and a
			// 900 px screen does not.
			notice = "<font size=\"6\">"
					+ notice
					+ "</font>";
		}

		String mimeType = "text/html";
		final String encoding = "utf-8";

		// Loads the note as HTML text in UTF-8, with the same URL given as both the base and the
		// history entry.
		noticeWebView.loadDataWithBaseURL("http://www.transit.example", notice, mimeType, encoding, "http://www.transit.example");

		secondBusLabel.setText(secondRouteNo + " " + getString(R.string.To)
				+ " " + getTerminusName(secondRouteNo, secondBound));

		String secondNotice = getSpecialNote(secondRouteNo);

		if (height > 900) {
			secondNotice = "<font size=\"6\">"
					+ secondNotice
					+ "</font>";
		}

		secondNoticeWebView.loadDataWithBaseURL("http://www.transit.example", secondNotice, mimeType, encoding, "http://www.transit.example");

	}

	public void backBtnPress(View view) {
		finish();
	}



	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
