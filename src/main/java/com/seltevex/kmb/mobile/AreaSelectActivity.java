/*
 * Lets the user choose an area for a start or end point from three region frames, hk, kl and nt,
 * each with a row of district buttons over a list. A district button press restyles and restacks
 * that region's views, gets the district's rows from queryDistrict, binds them through bindAdapter
 * and stores the district code for its region. Region buttons swap the visible frame, and
 * refreshCurrentList then requeries the shown frame's list with that region's stored code.
 * areaMode picks the table queried and, through chooseDisplayColumns, the column shown;
 * areaDatabase and displayColumns must be set before any list is built, as onCreate does. Typing
 * in the search box schedules searchRunnable on handler, and openMapRefine starts
 * MapRefineActivity with request 1001, whose RESULT_OK reply is handed on to this screen's caller
 * before it finishes.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seltevex.kmb.mobile.adapter.AreaSelectAdapter;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.SingleShotImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own TextWatcher for the search box; view fields are looked up once in findViews and
 * onCreate and set to null in onDestroy.
 */
public class AreaSelectActivity extends KmbActivity implements TextWatcher {
	/**
	 * Intent this screen was started with, kept from onCreate; type is read from its extras.
	 */
	Intent launchIntent;
	/**
	 * Start or end choice: 0 shows the start-point title and any other value the end-point title;
	 * it is passed on unchanged to MapRefineActivity.
	 */
	int type;

	/**
	 * Region frames; refreshCurrentList finds the active region by which of these is shown,
	 * checked in hk, nt, kl order.
	 */
	private FrameLayout hkFrame, klFrame, ntFrame;
	/**
	 * Holds the search results; onTextChanged hides it when the box is emptied.
	 */
	FrameLayout searchFrame;

	/**
	 * District buttons per region; a press gives the pressed button its _press drawable and resets
	 * every other button of that region to its normal drawable.
	 */
	private Button hk01Button, hk02Button, hk03Button, hk04Button;
	private Button kl01Button, kl02Button, kl03Button, kl04Button, kl05Button;
	private Button nt01Button, nt02Button, nt03Button, nt04Button, nt05Button, nt06Button, nt07Button, nt08Button,
			nt09Button;
	/**
	 * True makes queryDistrict read kmb_areafile joined with kmb_districtfile and
	 * chooseDisplayColumns pick an area_name column; false switches to kmb_routestopfile and a
	 * stop_name column. Adapters take displayColumns when built, so after a change
	 * chooseDisplayColumns must run before lists are rebuilt, or an adapter would look for a
	 * column its cursor lacks.
	 */
	boolean areaMode = true;

	EditText searchEditText;

	private TextView titleLabel;

	/**
	 * List per region; each gets a new SimpleCursorAdapter on every district press through
	 * bindAdapter.
	 */
	ListView hkList, klList, ntList;
	/**
	 * Search result list, backed by searchAdapter rather than by a cursor.
	 */
	ListView searchList;
	/**
	 * List backgrounds, raised above the unpressed buttons on every district press so only the
	 * pressed button sits over them.
	 */
	private SingleShotImageView hkListBg, klListBg, ntListBg;

	/**
	 * Source for every queryDistrict call; set in onCreate before the first query.
	 */
	DatabaseHelper areaDatabase;
	/**
	 * One-element column list mapped onto R.id.areaNameTextView by each SimpleCursorAdapter; set
	 * by chooseDisplayColumns.
	 */
	private String[] displayColumns;

	/**
	 * Last district chosen per region, so coming back to a region through refreshCurrentList shows
	 * the same district again; onCreate starts them at 15, 01 and 11.
	 */
	private String hkDistrictCode = null, klDistrictCode = null, ntDistrictCode = null;
	/**
	 * Holds hk, kl or nt; only openMapRefine reads it, to pick which stored district code to send.
	 * onCreate starts it at kl.
	 */
	private String currentRegion = null;

	/**
	 * Map refine buttons per region, looked up in onCreate after findViews and given click
	 * listeners there; a district press lifts each above its list.
	 */
	private LinearLayout klRefineLayout = null, hkRefineLayout = null, ntRefineLayout = null;

	Button klBottomLeftButton, klBottomRightButton, hkBottomLeftButton, hkBottomRightButton, ntBottomLeftButton,
			ntBottomRightButton;

	/**
	 * Posts the delayed search; created in onCreate before the text listener is added, so
	 * onTextChanged finds it set.
	 */
	private Handler handler = null;

	/**
	 * Rows shown by searchAdapter; emptied in onDestroy.
	 */
	private ArrayList searchResults;
	AreaSelectAdapter searchAdapter;

	/**
	 * One shared instance, so removeCallbacks in onTextChanged cancels exactly the pending post
	 * made with it.
	 */
	Runnable searchRunnable = new StopSearchTask(this);

	/**
	 * Locale parts stored by chooseDisplayColumns.
	 */
	String country;
	String language;

	/**
	 * Returns a cursor of one district's rows, aliasing the table rowid as _id because
	 * CursorAdapter needs a column of that name. The district is written inside quotes, so it is
	 * compared as text, for example '01' rather than 1.
	 */
	private Cursor queryDistrict(String district) {
		Cursor cursor = null;

		// Area mode example: queryDistrict("15") returns each kmb_areafile row whose
		// belonging_district is '15', joined to the kmb_districtfile row with that district_code
		// so its three district names come along.
		if (areaMode) {
			cursor = areaDatabase
					.rawQuery("SELECT kmb_areafile._ROWID_  as _id,kmb_areafile.* ,district_name_chi ,district_name,district_name_cn"
							+ " FROM kmb_areafile,kmb_districtfile WHERE district_code = belonging_district"
							+ " AND belonging_district = '"
							+ district + "'");
		} else {
			// Stop mode: one row per distinct group of area, stop names and district, sorted by
			// subarea; for the rowid and subarea, which are not grouped, SQLite takes the values
			// from one row of each group.
			cursor = areaDatabase
					.rawQuery("SELECT kmb_routestopfile._ROWID_  as _id, kmb_routestopfile.area,subarea ,stop_name,stop_name_chi,stop_name_cn, district"
							+ " FROM kmb_routestopfile WHERE district='"
							+ district
							+ "' group by kmb_routestopfile.area ,stop_name,stop_name_chi,stop_name_cn, district"
							+ " ORDER BY kmb_routestopfile.subarea ASC");
		}

		return cursor;

	}

	/**
	 * Picks the single column each list shows from the device locale and areaMode. Both language
	 * and country must match, so zh with country MO, or TW with another language, falls to the
	 * last branch. Example: a zh_CN locale gives area_name_cn in area mode but stop_name_chi in
	 * stop mode.
	 */
	final void chooseDisplayColumns() {
		country = this.getResources().getConfiguration().locale.getCountry();
		language = this.getResources().getConfiguration().locale.getLanguage();

		// zh-TW shows the _chi columns, the same as zh-HK below.
		if (country.equals("TW") && language.equals("zh")) {// Taiwan

			if (areaMode) {

				displayColumns = new String[] { "area_name_chi" };

			} else {

				displayColumns = new String[] { "stop_name_chi" };

			}

		} else if (country.equals("HK") && language.equals("zh")) {// Hong kong

			if (areaMode) {

				displayColumns = new String[] { "area_name_chi" };

			} else {

				displayColumns = new String[] { "stop_name_chi" };

			}

		} else if (country.equals("CN") && language.equals("zh")) {// China

			if (areaMode) {

				displayColumns = new String[] { "area_name_cn" };
			} else {

				// In stop mode zh-CN shares stop_name_chi with zh-TW and zh-HK.
				displayColumns = new String[] { "stop_name_chi" };
			}
		} else { // others

			// Any other locale, including one with an empty country, uses the columns without a
			// suffix.
			if (areaMode) {

				displayColumns = new String[] { "area_name" };

			} else {

				displayColumns = new String[] { "stop_name" };

			}

		}

	}

	/**
	 * Puts adapter on listview. Any adapter already set is cast to CursorAdapter, which holds for
	 * the region lists because only this method sets them. On the first bind from onCreate the
	 * list has no adapter yet, so nothing is closed.
	 */
	private void bindAdapter(ListView listview, CursorAdapter adapter) {

		// The list's earlier cursor is closed as the new adapter takes its place.
		if (listview.getAdapter() != null)
			((CursorAdapter) listview.getAdapter()).changeCursor(null);
		listview.setAdapter(adapter);
	}

	/**
	 * Starts MapRefineActivity with the start/end type and the current region's stored district
	 * code as lastSearchDisID. Example: after nt05ButtonPress with currentRegion nt,
	 * lastSearchDisID is 07. Request code 1001 is what onActivityResult matches to pass the reply
	 * back.
	 */
	private void openMapRefine() {
		Intent in = new Intent(this, MapRefineActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		// currentRegion is given a region literal in onCreate and by each region button, so equals
		// is not reached on null once the screen is built; any value other than hk, kl or nt sends
		// an empty string.
		if (currentRegion.equals("hk")) {
			bundle.putString("lastSearchDisID", hkDistrictCode);
		} else if (currentRegion.equals("kl")) {
			bundle.putString("lastSearchDisID", klDistrictCode);
		} else if (currentRegion.equals("nt")) {
			bundle.putString("lastSearchDisID", ntDistrictCode);
		} else {
			bundle.putString("lastSearchDisID", "");
		}
		in.putExtras(bundle);

		startActivityForResult(in, 1001);
	}

	/**
	 * Looks up views from the layout set in onCreate, so it must run after setContentView, and
	 * attaches the item-click listeners for the three region lists and the search list. The refine
	 * layouts and bottom buttons are looked up by onCreate instead.
	 */
	private void findViews() {

		titleLabel = (TextView) this.findViewById(R.id.titleLabel);

		hkFrame = (FrameLayout) this.findViewById(R.id.hkFrameLayout);
		klFrame = (FrameLayout) this.findViewById(R.id.klFrameLayout);
		ntFrame = (FrameLayout) this.findViewById(R.id.ntFrameLayout);

		searchFrame = (FrameLayout) this.findViewById(R.id.seachFrameLayout);

		hk01Button = (Button) this.findViewById(R.id.hkButton01);
		hk02Button = (Button) this.findViewById(R.id.hkButton02);
		hk03Button = (Button) this.findViewById(R.id.hkButton03);
		hk04Button = (Button) this.findViewById(R.id.hkButton04);

		kl01Button = (Button) this.findViewById(R.id.klButton01);
		kl02Button = (Button) this.findViewById(R.id.klButton02);
		kl03Button = (Button) this.findViewById(R.id.klButton03);
		kl04Button = (Button) this.findViewById(R.id.klButton04);
		kl05Button = (Button) this.findViewById(R.id.klButton05);

		nt01Button = (Button) this.findViewById(R.id.ntButton01);
		nt02Button = (Button) this.findViewById(R.id.ntButton02);
		nt03Button = (Button) this.findViewById(R.id.ntButton03);
		nt04Button = (Button) this.findViewById(R.id.ntButton04);
		nt05Button = (Button) this.findViewById(R.id.ntButton05);
		nt06Button = (Button) this.findViewById(R.id.ntButton06);
		nt07Button = (Button) this.findViewById(R.id.ntButton07);
		nt08Button = (Button) this.findViewById(R.id.ntButton08);
		nt09Button = (Button) this.findViewById(R.id.ntButton09);

		hkListBg = (SingleShotImageView) this.findViewById(R.id.hk_ListBG);
		klListBg = (SingleShotImageView) this.findViewById(R.id.kl_ListBG);
		ntListBg = (SingleShotImageView) this.findViewById(R.id.nt_ListBG);

		hkList = (ListView) this.findViewById(R.id.hk_ListView);
		klList = (ListView) this.findViewById(R.id.kl_ListView);

		searchList = (ListView) this.findViewById(R.id.search_ListView);
		searchEditText = (EditText) this.findViewById(R.id.search_editText);

		ntList = (ListView) this.findViewById(R.id.nt_ListView);

		hkList.setOnItemClickListener(new AreaSelectHkListClickListener(this));
		klList.setOnItemClickListener(new AreaSelectKlListClickListener(this));

		ntList.setOnItemClickListener(new AreaSelectNtListClickListener(this));

		searchList.setOnItemClickListener(new AreaSelectHistoryClickListener(this));

	}

	/**
	 * Rebuilds the list of whichever region frame is shown, using that region's stored district
	 * and the current displayColumns; region switches call it to update the screen. It decides by
	 * frame visibility, not by currentRegion, so callers must set visibility first. With no frame
	 * shown nothing is queried.
	 */
	final void refreshCurrentList() {

		ListView currentList = null;
		String districtCode = null;

		// isShown is true only when the frame and all its ancestors are visible; the first shown
		// frame in hk, nt, kl order wins.
		if (hkFrame.isShown()) {
			currentList = hkList;
			districtCode = hkDistrictCode;
		} else if (ntFrame.isShown()) {
			currentList = ntList;
			districtCode = ntDistrictCode;
		} else if (klFrame.isShown()) {
			currentList = klList;
			districtCode = klDistrictCode;
		}

		if (currentList != null) {

			Cursor cursor = queryDistrict(districtCode);
			SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
					displayColumns, new int[] { R.id.areaNameTextView });
			bindAdapter(currentList, areaAdapter);
		}

	}

	/**
	 * Copies every row of an area cursor into a HashMap and closes the cursor; a null cursor gives
	 * null and an empty one an empty list. The keys are those of toStopList, so stop_name holds
	 * area_name, stop_name_chi holds area_name_chi and stop_name_cn holds area_name_cn, and there
	 * is no stop_code. The cursor must have the columns area, area_name, area_name_chi and
	 * area_name_cn.
	 */
	public ArrayList toAreaList(Cursor cursor) {

		ArrayList result = null;

		if (cursor == null) {
			return null;
		} else {
			result = new ArrayList();

			// The loop is bounded by getCount, so an empty cursor runs no iterations even though
			// moveToFirst fails.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				HashMap item = new HashMap();

				item.put("area", cursor.getString(cursor.getColumnIndex("area")));

				item.put("stop_name", cursor.getString(cursor.getColumnIndex("area_name")));

				item.put("stop_name_chi",
						cursor.getString(cursor.getColumnIndex("area_name_chi")));

				item.put("stop_name_cn",
						cursor.getString(cursor.getColumnIndex("area_name_cn")));

				result.add(item);

				cursor.moveToNext();
			}

			// Closed here, so callers must not read the cursor after this call.
			cursor.close();
		}
		return result;
	}

	/**
	 * Required by TextWatcher; the search is driven only from onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Debounces the search. Each change cancels the pending search and schedules it again, so it
	 * runs only after 1000 ms with no further typing. For example, three characters typed 300 ms
	 * apart start one search, 1000 ms after the third. An empty box cancels the pending search
	 * and hides the search results frame.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The length is read from the field, which holds the same text as s.
		if (searchEditText.getText().length() == 0) {

			// A search still pending would show the frame again with every row.
			handler.removeCallbacks(searchRunnable);
			searchFrame.setVisibility(View.GONE);

		} else {

			// restart the delayed search on every change
			handler.removeCallbacks(searchRunnable);

			handler.postDelayed(searchRunnable, 1000);

		}

	}

	/**
	 * Copies every row of a stop cursor into a HashMap keyed area, stop_name, stop_name_chi,
	 * stop_name_cn and stop_code, then closes the cursor; a null cursor gives null and an empty
	 * one an empty list. The columns needed are those of queryDistrict's stop-mode cursor.
	 */
	public ArrayList toStopList(Cursor cursor) {

		ArrayList result = null;

		if (cursor == null) {
			return null;
		} else {
			result = new ArrayList();

			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				HashMap item = new HashMap();
				item.put("area", cursor.getString(cursor.getColumnIndex("area")));
				item.put("stop_name",
						cursor.getString(cursor.getColumnIndex("stop_name")));
				item.put("stop_name_chi",
						cursor.getString(cursor.getColumnIndex("stop_name_chi")));
				item.put("stop_name_cn",
						cursor.getString(cursor.getColumnIndex("stop_name_cn")));
				// stop_code is the one key filled from a column of another name, subarea.
				item.put("stop_code", cursor.getString(cursor.getColumnIndex("subarea")));

				result.add(item);

				cursor.moveToNext();
			}

			cursor.close();
		}
		return result;
	}

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	public void backBtnPress(View view) {
		finish();
	}

	/**
	 * Selects district 15 in the hk frame. In a FrameLayout the child brought to front last draws
	 * on top, so the other buttons are reset and raised first, then the list background, list and
	 * refine button cover them, and the pressed button is raised last to sit above the list.
	 * hkDistrictCode is stored for refreshCurrentList and openMapRefine.
	 */
	public void hk01ButtonPress(View view) {

		hk04Button.setBackgroundResource(R.drawable.hk04);
		hk04Button.bringToFront();
		hk03Button.setBackgroundResource(R.drawable.hk03);
		hk03Button.bringToFront();
		hk02Button.setBackgroundResource(R.drawable.hk02);
		hk02Button.bringToFront();

		hkListBg.bringToFront();
		hkList.bringToFront();
		hkRefineLayout.bringToFront();

		hk01Button.setBackgroundResource(R.drawable.hk01_press);
		hk01Button.bringToFront();

		// Same code as onCreate's hk default, so this press brings back the starting hk list.
		Cursor cursor = queryDistrict("15");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(hkList, areaAdapter);

		hkDistrictCode = "15";

	}

	/**
	 * Selects hk district 16, with the same restyle, restack and bind order as hk01ButtonPress.
	 */
	public void hk02ButtonPress(View view) {

		hk04Button.setBackgroundResource(R.drawable.hk04);
		hk04Button.bringToFront();
		hk03Button.setBackgroundResource(R.drawable.hk03);
		hk03Button.bringToFront();
		hk01Button.setBackgroundResource(R.drawable.hk01);
		hk01Button.bringToFront();

		hkListBg.bringToFront();
		hkList.bringToFront();
		hkRefineLayout.bringToFront();

		hk02Button.setBackgroundResource(R.drawable.hk02_press);
		hk02Button.bringToFront();

		Cursor cursor = queryDistrict("16");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(hkList, areaAdapter);

		hkDistrictCode = "16";

	}

	/**
	 * Selects hk district 18 with the third hk button.
	 */
	public void hk03ButtonPress(View view) {
		hk04Button.setBackgroundResource(R.drawable.hk04);
		hk04Button.bringToFront();
		hk02Button.setBackgroundResource(R.drawable.hk02);
		hk02Button.bringToFront();
		hk01Button.setBackgroundResource(R.drawable.hk01);
		hk01Button.bringToFront();

		hkListBg.bringToFront();
		hkList.bringToFront();
		hkRefineLayout.bringToFront();

		hk03Button.setBackgroundResource(R.drawable.hk03_press);
		hk03Button.bringToFront();

		Cursor cursor = queryDistrict("18");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(hkList, areaAdapter);

		hkDistrictCode = "18";

	}

	/**
	 * Selects hk district 17 with the fourth hk button.
	 */
	public void hk04ButtonPress(View view) {

		hk02Button.setBackgroundResource(R.drawable.hk02);
		hk02Button.bringToFront();
		hk03Button.setBackgroundResource(R.drawable.hk03);
		hk03Button.bringToFront();
		hk01Button.setBackgroundResource(R.drawable.hk01);
		hk01Button.bringToFront();

		hkListBg.bringToFront();
		hkList.bringToFront();
		hkRefineLayout.bringToFront();

		hk04Button.setBackgroundResource(R.drawable.hk04_press);
		hk04Button.bringToFront();

		Cursor cursor = queryDistrict("17");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(hkList, areaAdapter);

		hkDistrictCode = "17";

	}

	/**
	 * Switches from hk to kl. The kl frame is made visible before refreshCurrentList so it is the
	 * frame found there, and klList is requeried with klDistrictCode, for example 05 if
	 * kl05ButtonPress was the last kl press, or 01 from onCreate.
	 */
	public void hk_klButtonPress(View view) {
		hkFrame.setVisibility(View.GONE);
		ntFrame.setVisibility(View.GONE);
		klFrame.setVisibility(View.VISIBLE);
		currentRegion = "kl";

		refreshCurrentList();
	}

	/**
	 * Switches from hk to nt and requeries ntList with ntDistrictCode.
	 */
	public void hk_ntButtonPress(View view) {
		hkFrame.setVisibility(View.GONE);
		ntFrame.setVisibility(View.VISIBLE);
		klFrame.setVisibility(View.GONE);
		currentRegion = "nt";

		refreshCurrentList();
	}

	/**
	 * Selects kl district 01, also onCreate's kl default; the five kl buttons map to 01, 03, 04,
	 * 06 and 05 in button order.
	 */
	public void kl01ButtonPress(View view) {

		kl04Button.setBackgroundResource(R.drawable.kl04);
		kl04Button.bringToFront();
		kl03Button.setBackgroundResource(R.drawable.kl03);
		kl03Button.bringToFront();
		kl02Button.setBackgroundResource(R.drawable.kl02);
		kl02Button.bringToFront();
		kl05Button.setBackgroundResource(R.drawable.kl05);
		kl05Button.bringToFront();

		klListBg.bringToFront();
		klList.bringToFront();
		klRefineLayout.bringToFront();

		kl01Button.setBackgroundResource(R.drawable.kl01_press);
		kl01Button.bringToFront();

		Cursor cursor = queryDistrict("01");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(klList, areaAdapter);

		klDistrictCode = "01";

	}

	/**
	 * Selects kl district 03, resetting the four other kl buttons before raising the list and
	 * itself.
	 */
	public void kl02ButtonPress(View view) {

		kl04Button.setBackgroundResource(R.drawable.kl04);
		kl04Button.bringToFront();
		kl03Button.setBackgroundResource(R.drawable.kl03);
		kl03Button.bringToFront();
		kl01Button.setBackgroundResource(R.drawable.kl01);
		kl01Button.bringToFront();
		kl05Button.setBackgroundResource(R.drawable.kl05);
		kl05Button.bringToFront();

		klListBg.bringToFront();
		klList.bringToFront();
		klRefineLayout.bringToFront();

		kl02Button.setBackgroundResource(R.drawable.kl02_press);
		kl02Button.bringToFront();

		Cursor cursor = queryDistrict("03");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(klList, areaAdapter);

		klDistrictCode = "03";

	}

	/**
	 * Selects kl district 04.
	 */
	public void kl03ButtonPress(View view) {
		kl04Button.setBackgroundResource(R.drawable.kl04);
		kl04Button.bringToFront();
		kl02Button.setBackgroundResource(R.drawable.kl02);
		kl02Button.bringToFront();
		kl01Button.setBackgroundResource(R.drawable.kl01);
		kl01Button.bringToFront();
		kl05Button.setBackgroundResource(R.drawable.kl05);
		kl05Button.bringToFront();

		klListBg.bringToFront();
		klList.bringToFront();
		klRefineLayout.bringToFront();

		kl03Button.setBackgroundResource(R.drawable.kl03_press);
		kl03Button.bringToFront();

		Cursor cursor = queryDistrict("04");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(klList, areaAdapter);

		klDistrictCode = "04";

	}

	/**
	 * Selects kl district 06.
	 */
	public void kl04ButtonPress(View view) {
		kl03Button.setBackgroundResource(R.drawable.kl03);
		kl03Button.bringToFront();
		kl02Button.setBackgroundResource(R.drawable.kl02);
		kl02Button.bringToFront();
		kl01Button.setBackgroundResource(R.drawable.kl01);
		kl01Button.bringToFront();
		kl05Button.setBackgroundResource(R.drawable.kl05);
		kl05Button.bringToFront();

		klListBg.bringToFront();
		klList.bringToFront();
		klRefineLayout.bringToFront();

		kl04Button.setBackgroundResource(R.drawable.kl04_press);
		kl04Button.bringToFront();

		Cursor cursor = queryDistrict("06");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(klList, areaAdapter);

		klDistrictCode = "06";

	}

	/**
	 * Selects kl district 05 with the last kl button.
	 */
	public void kl05ButtonPress(View view) {
		kl03Button.setBackgroundResource(R.drawable.kl03);
		kl03Button.bringToFront();
		kl02Button.setBackgroundResource(R.drawable.kl02);
		kl02Button.bringToFront();
		kl01Button.setBackgroundResource(R.drawable.kl01);
		kl01Button.bringToFront();
		kl04Button.setBackgroundResource(R.drawable.kl04);
		kl04Button.bringToFront();

		klListBg.bringToFront();
		klList.bringToFront();
		klRefineLayout.bringToFront();

		kl05Button.setBackgroundResource(R.drawable.kl05_press);
		kl05Button.bringToFront();

		Cursor cursor = queryDistrict("05");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(klList, areaAdapter);

		klDistrictCode = "05";

	}

	/**
	 * Switches from kl to hk and requeries hkList with hkDistrictCode.
	 */
	public void kl_hkButtonPress(View view) {
		hkFrame.setVisibility(View.VISIBLE);
		ntFrame.setVisibility(View.GONE);
		klFrame.setVisibility(View.GONE);
		currentRegion = "hk";

		refreshCurrentList();
	}

	/**
	 * Switches from kl to nt and requeries ntList with ntDistrictCode.
	 */
	public void kl_ntButtonPress(View view) {
		hkFrame.setVisibility(View.GONE);
		ntFrame.setVisibility(View.VISIBLE);
		klFrame.setVisibility(View.GONE);
		currentRegion = "nt";

		refreshCurrentList();
	}

	/**
	 * Selects nt district 11, onCreate's nt default. The nine nt buttons map to 11, 13, 10, 14,
	 * 07, 08, 09, 12 and 02 in button order, and each press resets the eight others before raising
	 * the list and itself.
	 */
	public void nt01ButtonPress(View view) {

		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt01Button.setBackgroundResource(R.drawable.nt01_press);
		nt01Button.bringToFront();

		Cursor cursor = queryDistrict("11");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "11";

	}

	/**
	 * Selects nt district 13.
	 */
	public void nt02ButtonPress(View view) {

		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt02Button.setBackgroundResource(R.drawable.nt02_press);
		nt02Button.bringToFront();

		Cursor cursor = queryDistrict("13");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "13";

	}

	/**
	 * Selects nt district 10.
	 */
	public void nt03ButtonPress(View view) {
		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt03Button.setBackgroundResource(R.drawable.nt03_press);
		nt03Button.bringToFront();

		Cursor cursor = queryDistrict("10");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "10";

	}

	/**
	 * Selects nt district 14.
	 */
	public void nt04ButtonPress(View view) {
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt04Button.setBackgroundResource(R.drawable.nt04_press);
		nt04Button.bringToFront();

		Cursor cursor = queryDistrict("14");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "14";

	}

	/**
	 * Selects nt district 07.
	 */
	public void nt05ButtonPress(View view) {
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt05Button.setBackgroundResource(R.drawable.nt05_press);
		nt05Button.bringToFront();

		Cursor cursor = queryDistrict("07");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "07";

	}

	/**
	 * Selects nt district 08.
	 */
	public void nt06ButtonPress(View view) {
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt06Button.setBackgroundResource(R.drawable.nt06_press);
		nt06Button.bringToFront();

		Cursor cursor = queryDistrict("08");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "08";

	}

	/**
	 * Selects nt district 09.
	 */
	public void nt07ButtonPress(View view) {
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt07Button.setBackgroundResource(R.drawable.nt07_press);
		nt07Button.bringToFront();

		Cursor cursor = queryDistrict("09");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "09";

	}

	/**
	 * Selects nt district 12.
	 */
	public void nt08ButtonPress(View view) {
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt09Button.setBackgroundResource(R.drawable.nt09);
		nt09Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt08Button.setBackgroundResource(R.drawable.nt08_press);
		nt08Button.bringToFront();

		Cursor cursor = queryDistrict("12");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "12";

	}

	/**
	 * Selects nt district 02 with the last nt button.
	 */
	public void nt09ButtonPress(View view) {
		nt03Button.setBackgroundResource(R.drawable.nt03);
		nt03Button.bringToFront();
		nt02Button.setBackgroundResource(R.drawable.nt02);
		nt02Button.bringToFront();
		nt01Button.setBackgroundResource(R.drawable.nt01);
		nt01Button.bringToFront();
		nt04Button.setBackgroundResource(R.drawable.nt04);
		nt04Button.bringToFront();
		nt05Button.setBackgroundResource(R.drawable.nt05);
		nt05Button.bringToFront();
		nt06Button.setBackgroundResource(R.drawable.nt06);
		nt06Button.bringToFront();
		nt07Button.setBackgroundResource(R.drawable.nt07);
		nt07Button.bringToFront();
		nt08Button.setBackgroundResource(R.drawable.nt08);
		nt08Button.bringToFront();

		ntListBg.bringToFront();
		ntList.bringToFront();
		ntRefineLayout.bringToFront();

		nt09Button.setBackgroundResource(R.drawable.nt09_press);
		nt09Button.bringToFront();

		Cursor cursor = queryDistrict("02");

		SimpleCursorAdapter areaAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, cursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, areaAdapter);

		ntDistrictCode = "02";

	}

	/**
	 * Switches from nt to hk. The list is requeried before currentRegion is set, which gives the
	 * same result as the other switches because refreshCurrentList reads frame visibility, not
	 * currentRegion.
	 */
	public void nt_hkButtonPress(View view) {
		hkFrame.setVisibility(View.VISIBLE);
		ntFrame.setVisibility(View.GONE);
		klFrame.setVisibility(View.GONE);
		refreshCurrentList();

		currentRegion = "hk";
	}

	/**
	 * Switches from nt to kl and requeries klList with klDistrictCode.
	 */
	public void nt_klButtonPress(View view) {
		hkFrame.setVisibility(View.GONE);
		ntFrame.setVisibility(View.GONE);
		klFrame.setVisibility(View.VISIBLE);
		currentRegion = "kl";

		refreshCurrentList();
	}

	/**
	 * Only request 1001 returning RESULT_OK is handled: its data goes back to this screen's caller
	 * unchanged and the screen finishes. A cancelled refine leaves the user on this screen.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);

		if (result == RESULT_OK) {
			switch (request) {

			case 1001:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}

	}

	/**
	 * Order matters here: the layout before any lookup, handler before the text listener,
	 * displayColumns and areaDatabase before the first query. Each region list is filled with a
	 * default district so a region switch has rows at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		launchIntent = getIntent();
		// getExtras is assumed to be present; a missing type key reads as 0 and gives the
		// start-point title.
		type = launchIntent.getExtras().getInt("type");

		// Must come before findViews and every findViewById below.
		this.setContentView(R.layout.new_area_select_layout);

		findViews();

		klRefineLayout = (LinearLayout) this.findViewById(R.id.btnMapRefineKL);
		hkRefineLayout = (LinearLayout) this.findViewById(R.id.btnMapRefineHK);
		ntRefineLayout = (LinearLayout) this.findViewById(R.id.btnMapRefineNT);

		klBottomLeftButton = (Button) this.findViewById(R.id.bl_kl);
		klBottomRightButton = (Button) this.findViewById(R.id.br_kl);
		hkBottomLeftButton = (Button) this.findViewById(R.id.bl_hk);
		hkBottomRightButton = (Button) this.findViewById(R.id.br_hk);
		ntBottomLeftButton = (Button) this.findViewById(R.id.bl_nt);
		ntBottomRightButton = (Button) this.findViewById(R.id.br_nt);

		if (type == 0) {
			titleLabel.setText(R.string.startPoint);
		} else {
			titleLabel.setText(R.string.endPoint);
		}

		// Reset to area rows before chooseDisplayColumns reads it.
		areaMode = true;
		handler = new Handler();

		klRefineLayout.setOnClickListener(new AreaSelectKlToggleListener(this));
		ntRefineLayout.setOnClickListener(new AreaSelectNtToggleListener(this));
		hkRefineLayout.setOnClickListener(new AreaSelectHkToggleListener(this));

		// Runs before any adapter is built, as each adapter takes displayColumns when constructed.
		chooseDisplayColumns();

		// Must be set before the first queryDistrict below.
		areaDatabase = DatabaseHelper.getInstance();

		/* HK */
		Cursor hkCursor = queryDistrict("15");

		SimpleCursorAdapter hkAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, hkCursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(hkList, hkAdapter);

		hkDistrictCode = "15";

		/* KL */
		Cursor klCursor = queryDistrict("01");

		SimpleCursorAdapter klAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, klCursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(klList, klAdapter);

		klDistrictCode = "01";

		/* NT */
		Cursor ntCursor = queryDistrict("11");

		SimpleCursorAdapter ntAdapter = new SimpleCursorAdapter(this, R.layout.area_select_listitem, ntCursor,
				displayColumns, new int[] { R.id.areaNameTextView });

		bindAdapter(ntList, ntAdapter);

		ntDistrictCode = "11";

		// Start region sent by openMapRefine; refreshCurrentList does not read it.
		currentRegion = "kl";

		searchResults = new ArrayList();
		// The search list shows searchResults through AreaSelectAdapter, not a cursor.
		searchAdapter = new AreaSelectAdapter(this, searchResults);

		searchList.setAdapter(searchAdapter);

		// Added after handler exists, so each text change can post searchRunnable.
		searchEditText.addTextChangedListener(this);

		searchEditText.setOnFocusChangeListener(new AreaSearchFocusListener(this));

	}

	/**
	 * Drops the references to views, the database helper, display columns and locale strings, and
	 * empties searchResults before dropping it; super.onDestroy is called last.
	 */
	@Override
	public void onDestroy() {
		hkFrame = null;
		klFrame = null;
		ntFrame = null;

		searchFrame = null;

		hk01Button = null;
		hk02Button = null;
		hk03Button = null;
		hk04Button = null;

		kl01Button = null;
		kl02Button = null;
		kl03Button = null;
		kl04Button = null;
		kl05Button = null;

		nt01Button = null;
		nt02Button = null;
		nt03Button = null;
		nt04Button = null;
		nt05Button = null;
		nt06Button = null;
		nt07Button = null;
		nt08Button = null;
		nt09Button = null;

		searchEditText = null;

		titleLabel = null;
		hkList = null;
		klList = null;
		ntList = null;
		searchList = null;

		hkListBg = null;
		klListBg = null;
		ntListBg = null;

		areaDatabase = null;
		displayColumns = null;

		country = null;
		language = null;

		searchAdapter = null;

		searchResults.clear();
		searchResults = null;

		super.onDestroy();
	}

	/**
	 * Clearing focus before pausing lets the focus-change listener set in onCreate see the search
	 * box lose focus.
	 */
	@Override
	public void onPause() {
		if (searchEditText.hasFocus()) {
			searchEditText.clearFocus();
		}
		super.onPause();
	}

	/**
	 * Takes the clicked View, the shape a layout onClick handler needs, and opens the map refine
	 * screen for the current region.
	 */
	public void switchBtnPress(View view) {
		openMapRefine();
	}

}
