/*
 * Screen that lets the user pick an area, grouped by district, as either a start or an end point.
 * onCreate reads the request type, fills the hk, kl and nt district lists through loadDistricts,
 * and binds each to its own expandable list. The three button handlers show one list and hide the
 * other two. Tapping an area writes the district label, area name and area id into the launching
 * intent and returns it, with the request type as the result code, before finishing.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.model.RouteGroup;
import com.seltevex.kmb.mobile.model.StopInfo;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.QueryResult;

import java.util.ArrayList;

public class SelectAreaActivity extends KmbActivity implements ExpandableListView.OnChildClickListener, DatabaseListener {

	private ExpandableListAdapter hkAdapter;

	private ExpandableListAdapter klAdapter;

	private ExpandableListAdapter ntAdapter;

	/**
	 * Raw lists of RouteGroup, one per district, whose entries hold StopInfo areas; filled by
	 * loadDistricts and indexed by group position in onChildClick.
	 */
	ArrayList hkDistricts;

	ArrayList klDistricts;

	ArrayList ntDistricts;

	/**
	 * Launching intent, kept so the selection can be sent back on it as the result.
	 */
	private Intent intent;
	
	/**
	 * 0 selects the start-point header and any other value the end-point header; also used as the
	 * result code.
	 */
	private int requestType;

	private ExpandableListView hkList;

	private ExpandableListView klList;

	private ExpandableListView ntList;

	private TextView headerView;

	/**
	 * Builds each district group by hand, with name holding the district number used as the query
	 * key and code the display label. Each group is then filled with one StopInfo per kmb_areafile
	 * row of that district, name being the area id and code the Chinese area name. The three lists
	 * must already exist, since this only appends to them.
	 */
	public void loadDistricts() {
		DatabaseHelper database = DatabaseHelper.getInstance();
		Cursor c;
		RouteGroup routeGroup = new RouteGroup();
		routeGroup.name = "15";
		routeGroup.code = "中西區";
		hkDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "16";
		routeGroup.code = "灣仔";
		hkDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "17";
		routeGroup.code = "港島南區";
		hkDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "18";
		routeGroup.code = "港島東區";
		hkDistricts.add(routeGroup);

		for (int i = 0; i < hkDistricts.size(); i++) {
			routeGroup = (RouteGroup) hkDistricts.get(i);
			c = database.rawQuery("SELECT _ROWID_ as _id ,area,area_name_chi FROM kmb_areafile WHERE belonging_district ='" + routeGroup.name + "'");
			ArrayList entries = new ArrayList();
			// The do-while reads the first row without checking moveToFirst, so every listed
			// district must have at least one area row or getString fails on the empty cursor.
			c.moveToFirst();
			do {
				StopInfo stopInfo = new StopInfo();
				stopInfo.name = c.getString(c.getColumnIndex("area"));

				stopInfo.code = c.getString(c.getColumnIndex("area_name_chi"));

				entries.add(stopInfo);

			} while (c.moveToNext());
			c.close();

			routeGroup.entries = entries;
		}

		routeGroup = new RouteGroup();
		routeGroup.name = "01";
		routeGroup.code = "油尖旺";
		klDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "03";
		routeGroup.code = "深水埗";
		klDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "04";
		routeGroup.code = "九龍城";
		klDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "05";
		routeGroup.code = "觀塘";
		klDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "06";
		routeGroup.code = "黃大仙";
		klDistricts.add(routeGroup);

		for (int i = 0; i < klDistricts.size(); i++) {
			routeGroup = (RouteGroup) klDistricts.get(i);
			c = database.rawQuery("SELECT _ROWID_ as _id ,area,area_name_chi FROM kmb_areafile WHERE belonging_district ='" + routeGroup.name + "'");
			ArrayList entries = new ArrayList();
			c.moveToFirst();
			do {
				StopInfo stopInfo = new StopInfo();
				stopInfo.name = c.getString(c.getColumnIndex("area"));

				stopInfo.code = c.getString(c.getColumnIndex("area_name_chi"));

				entries.add(stopInfo);

			} while (c.moveToNext());
			c.close();

			routeGroup.entries = entries;
		}

		routeGroup = new RouteGroup();
		routeGroup.name = "07";
		routeGroup.code = "沙田";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "08";
		routeGroup.code = "大埔";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "09";
		routeGroup.code = "新界北區";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "10";
		routeGroup.code = "西貢";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "11";
		routeGroup.code = "荃灣";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "12";
		routeGroup.code = "葵青";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "13";
		routeGroup.code = "屯門";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		routeGroup.name = "14";
		routeGroup.code = "元朗";
		ntDistricts.add(routeGroup);

		routeGroup = new RouteGroup();
		// District 02 is added last here, so its group position in the nt list is 8 even though
		// its number sorts second.
		routeGroup.name = "02";
		routeGroup.code = "離島(機場)";
		ntDistricts.add(routeGroup);

		for (int i = 0; i < ntDistricts.size(); i++) {
			routeGroup = (RouteGroup) ntDistricts.get(i);
			c = database.rawQuery("SELECT _ROWID_ as _id ,area,area_name_chi FROM kmb_areafile WHERE belonging_district ='" + routeGroup.name + "'");
			ArrayList entries = new ArrayList();
			c.moveToFirst();
			do {
				StopInfo stopInfo = new StopInfo();
				stopInfo.name = c.getString(c.getColumnIndex("area"));

				stopInfo.code = c.getString(c.getColumnIndex("area_name_chi"));

				entries.add(stopInfo);

			} while (c.moveToNext());
			c.close();

			routeGroup.entries = entries;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selectarea_layout);

		intent = getIntent();
		Bundle b = intent.getExtras();
		// getExtras must not be null; the caller has to supply an int under "type", and a missing
		// key reads as 0, the start point.
		requestType = b.getInt("type");
		
		headerView = (TextView) findViewById(R.id.header_textView);
		hkList = (ExpandableListView) findViewById(R.id.hkExpandableListView);
		klList = (ExpandableListView) findViewById(R.id.klExpandableListView);
		ntList = (ExpandableListView) findViewById(R.id.ntExpandableListView);

		if (requestType == 0) {
			headerView.setText(R.string.startPoint);
		} else {
			headerView.setText(R.string.endPoint);
		}
		
		// Created before loadDistricts, which only appends to them.
		hkDistricts = new ArrayList();
		klDistricts = new ArrayList();
		ntDistricts = new ArrayList();
		loadDistricts();
		hkAdapter = new AreaExpandableAdapter(SelectAreaActivity.this, hkDistricts);

		hkList.setAdapter(hkAdapter);

		klAdapter = new AreaExpandableAdapter(SelectAreaActivity.this, klDistricts);

		klList.setAdapter(klAdapter);

		ntAdapter = new AreaExpandableAdapter(SelectAreaActivity.this, ntDistricts);

		ntList.setAdapter(ntAdapter);

		hkList.setOnChildClickListener(this);
		klList.setOnChildClickListener(this);
		ntList.setOnChildClickListener(this);
	}

	@Override
	public void onSuccess(QueryResult result) {
	}

	@Override
	public void onFailure() {
	}

	/**
	 * Each of the three handlers leaves exactly one list visible; they take a View so they can
	 * serve as click handlers.
	 */
	public void hkBtnPress(View v) {
		hkList.setVisibility(View.VISIBLE);
		klList.setVisibility(View.GONE);
		ntList.setVisibility(View.GONE);
	}

	public void klBtnPress(View v) {
		hkList.setVisibility(View.GONE);
		klList.setVisibility(View.VISIBLE);
		ntList.setVisibility(View.GONE);
	}

	public void ntBtnPress(View v) {
		hkList.setVisibility(View.GONE);
		klList.setVisibility(View.GONE);
		ntList.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// parent is compared by identity to pick which district list the positions index into; a
		// click from any other list does nothing.
		if (parent == hkList) {

			RouteGroup group = (RouteGroup) hkDistricts.get(groupPosition);
			StopInfo stopInfo = (StopInfo) group.entries.get(childPosition);
			
			Bundle b = new Bundle();
			b.putString("district", group.code);
			b.putString("area", stopInfo.code);
			b.putString("id", stopInfo.name);
			
			intent.putExtras(b);
			// The result code carries the request type, not a standard OK code.
			setResult(requestType, intent);
			finish();

		} else if (parent == klList) {

			RouteGroup group = (RouteGroup) klDistricts.get(groupPosition);
			StopInfo stopInfo = (StopInfo) group.entries.get(childPosition);
			
			Bundle b = new Bundle();
			b.putString("district", group.code);
			b.putString("area", stopInfo.code);
			b.putString("id", stopInfo.name);

			intent.putExtras(b);
			setResult(requestType, intent);
			finish();
			
		} else if (parent == ntList) {
			RouteGroup group = (RouteGroup) ntDistricts.get(groupPosition);
			StopInfo stopInfo = (StopInfo) group.entries.get(childPosition);

			Bundle b = new Bundle();
			b.putString("district", group.code);
			b.putString("area", stopInfo.code);
			b.putString("id", stopInfo.name);

			intent.putExtras(b);
			setResult(requestType, intent);
			finish();
		}

		// Returns false even after finishing, so the click is reported as not consumed.
		return false;
	}

}
