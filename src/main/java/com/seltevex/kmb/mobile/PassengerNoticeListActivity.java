/*
 * Shows passenger notices received as JSON byte extras in a list and opens the chosen notice in
 * PassengerNoticeActivity. onCreate picks one of two paths from a boolean extra. The single path
 * lists up to ten titles from one response. The multiple path parses two responses, each capped at
 * ten entries, into firstResponse and secondResponse, then hands the activity to an adapter. The
 * inflate methods build row views where a header row showing the route number comes before each
 * section's items, and the matching open methods map a row position back to a JSON index,
 * forwarding the notice image URL together with the shared urlPrefix.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerNoticeListActivity extends KmbActivity {
	Button backButton = null;
	/**
	 * Filled from the first byte extra; it stays an empty array when that extra is absent or
	 * unparsable, so the length-based row arithmetic below still works.
	 */
	JSONArray firstResponse = new JSONArray();
	JSONArray secondResponse = new JSONArray();
	/**
	 * Set from the "urlprefix" key; in the multiple path the second response overwrites the first,
	 * so its prefix wins when both parse.
	 */
	String urlPrefix = "";
	Intent intent = null;
	ListView listView = null;
	/**
	 * Set only in processMultipleNoticeLists: total notices across both arrays and the number of
	 * non-empty arrays.
	 */
	int totalCount = 0;
	int sectionCount = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_passenger_notice_list);
		
		listView = (ListView)findViewById(R.id.listViewPassengerNotice);
		backButton = (Button)findViewById(R.id.btnBack_PN);
		backButton.setOnClickListener(new PassengerNoticeListCloseListener(this));
		// initialize intent
		intent = getIntent();
		// The default of true means an intent without this extra takes the single-list path.
		if( intent.getBooleanExtra("passenger_notice_listview_single", true) ) {
			processSingleNoticeList();
		} else {
			processMultipleNoticeLists();	
		}
	}
	
	public void processMultipleNoticeLists() {
		// Either extra may be absent; new String(null) then throws inside the try, the catch only
		// logs, and that array keeps its empty initial value.
		byte[] response1 = intent.getByteArrayExtra("passenger_notice_listview1");
		byte[] response2 = intent.getByteArrayExtra("passenger_notice_listview2");

		try {
			JSONObject response1Json = new JSONObject(new String(response1));
			urlPrefix = response1Json.getString("urlprefix");
			firstResponse = response1Json.getJSONArray("response");	
			// Keeps only the first ten notices: the original array is set aside and its entries
			// 0..9 are copied into a fresh one, so 14 entries become 10.
			if( firstResponse.length() > 10 ) {
				JSONArray truncatedFirstResponse = firstResponse;
				firstResponse = new JSONArray();
				for(int counter = 0; counter < 10; counter++) {
					firstResponse.put(truncatedFirstResponse.getJSONObject(counter));
				}
			}
		} catch(Exception e) {
			Log.e("TAG", "response1 process error in processMultiplePassengerNoticeList");
		}
		try {
			JSONObject response2Json = new JSONObject(new String(response2));
			urlPrefix = response2Json.getString("urlprefix");
			secondResponse = response2Json.getJSONArray("response");
			if( secondResponse.length() > 10 ) {
				JSONArray truncatedSecondResponse = secondResponse;
				secondResponse = new JSONArray();
				for(int counter = 0; counter < 10; counter++) {
					secondResponse.put(truncatedSecondResponse.getJSONObject(counter));
				}
			}
		} catch(Exception e) {
			Log.e("TAG", "response2 process error in processMultiplePassengerNoticeList");
		}
		
		// calculate total count
		totalCount = firstResponse.length() + secondResponse.length();
		
		// calculate section count
		if( firstResponse.length() > 0 ) {
			// Each non-empty array counts as one section, so 10 and 3 entries give totalCount 13
			// and sectionCount 2, while two empty arrays give 0 and 0.
			sectionCount++;
		}
		if( secondResponse.length() > 0 ) {
			sectionCount++;
		}
		
		// set adapter to listView
		listView.setAdapter(new PassengerNoticeListAdapter(this));
		
		// assign onItemClickListener to listView
		listView.setOnItemClickListener(new PassengerNoticeListItemClickListener(this));
	}
	
	public void processSingleNoticeList() {
		byte[] response1 = intent.getByteArrayExtra("passenger_notice_listview1");
		if( response1 != null ) {
			try {
				JSONObject response1Json = new JSONObject(new String(response1));
				urlPrefix = response1Json.getString("urlprefix");
				firstResponse = response1Json.getJSONArray("response");
				
				List<String> titles = new ArrayList<String>();
				// The bound caps the rows at ten without truncating firstResponse itself, so
				// entries past the tenth stay in the array but get no row.
				for(int counter = 0; counter < ( (firstResponse.length() > 10) ? 10 : firstResponse.length() ); counter++) {
					titles.add(firstResponse.getJSONObject(counter).getString("kpi_title"));
				}
				// Binding happens only after every title has been read; any exception skips both
				// the adapter and the click listener, which leaves the list empty.
				listView.setAdapter(new SingleListAdapter(this, titles));
				listView.setOnItemClickListener(new PassengerNoticeListOpenListener(this));
			} catch(Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
			}		
		}
	}
	
	/**
	 * Header-plus-items layout for secondResponse alone: position 0 shows the route number of its
	 * first entry, and position p shows the title at index p-1, so position 3 shows entry 2.
	 */
	public View inflateMultipleResponses(int position, LayoutInflater inflater) {
		View itemView;
		if( position == 0 ) {
			itemView = inflater.inflate(R.layout.passengernotice_listheader, null);
			TextView headerTextView = (TextView)itemView.findViewById(R.id.tvHeader);
			try {
				headerTextView.setText(secondResponse.getJSONObject(0).getString("krbpiid_routeno"));
			} catch(JSONException e) {
				Log.e("TAG", "msg: " + e.getMessage());
			}
		} else {
			itemView = inflater.inflate(R.layout.passengernotice_for_route_listitem, null);
			TextView titleTextView = (TextView)itemView.findViewById(R.id.tvPassengerNoticeTitle);
			try {
				titleTextView.setText(secondResponse.getJSONObject(position-1).getString("kpi_title"));
			} catch(JSONException e) {
				Log.e("TAG", "msg: " + e.getMessage());
			}
		}
		return itemView;
	}
	
	public View inflateListItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.passengernotice_for_route_listitem, null);
	}
		
	/**
	 * Row 0 is the header and is ignored; row r opens entry r-1. If that entry or its image URL
	 * key is missing, the activity still starts with an empty URL.
	 */
	public void openSecondResponseNotice(int row) {
		if( row > 0 ) {
			Intent passengerNoticeIntent = new Intent(this, PassengerNoticeActivity.class);
			try {
				String noticeImageUrl = secondResponse.getJSONObject(row-1).getString("kpi_noticeimageurl");
				passengerNoticeIntent.putExtra("passenger_notice_url", noticeImageUrl);	
			} catch(Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				passengerNoticeIntent.putExtra("passenger_notice_url", "");
			}
			// pass url prefix to passenger notice activity
			passengerNoticeIntent.putExtra("passenger_notice_urlprefix", urlPrefix);
			startActivity(passengerNoticeIntent);
		}
	}
	
	/**
	 * Same row layout as inflateMultipleResponses, but it reads from firstResponse.
	 */
	public View inflateResponse1Only(int position, LayoutInflater inflater) {
		View itemView;
		if( position == 0 ) {
			itemView = inflater.inflate(R.layout.passengernotice_listheader, null);
			TextView headerTextView = (TextView)itemView.findViewById(R.id.tvHeader);
			try {
				headerTextView.setText(firstResponse.getJSONObject(0).getString("krbpiid_routeno"));
			} catch(JSONException e) {
				Log.e("TAG", "msg: " + e.getMessage());
			}		
		} else {
			itemView = inflater.inflate(R.layout.passengernotice_for_route_listitem, null);
			TextView titleTextView = (TextView)itemView.findViewById(R.id.tvPassengerNoticeTitle);
			try {
				titleTextView.setText(firstResponse.getJSONObject(position-1).getString("kpi_title"));
			} catch(Exception e) {
				Log.e("TAG", "inflateResponse1Only error");
			}
		}
		return itemView;
	}
	
	/**
	 * Mirrors openSecondResponseNotice for firstResponse, with the same header offset of one.
	 */
	public void openFirstResponseNotice(int row) {
		if( row > 0 ) {
			Intent passengerNoticeIntent = new Intent(this, PassengerNoticeActivity.class);
			try {
				String noticeImageUrl = firstResponse.getJSONObject(row-1).getString("kpi_noticeimageurl");
				passengerNoticeIntent.putExtra("passenger_notice_url", noticeImageUrl);	
			} catch(Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				passengerNoticeIntent.putExtra("passenger_notice_url", "");
			}
			// pass url prefix to passenger notice activity
			passengerNoticeIntent.putExtra("passenger_notice_urlprefix", urlPrefix);
			startActivity(passengerNoticeIntent);
		}
	}
	
	/**
	 * Two sections in one list: header at 0, first items at 1..n1, second header at n1+1, second
	 * items at n1+2..n1+n2+1. With n1 = 3 and n2 = 2, position 4 is the second header and position
	 * 5 shows secondResponse entry 0.
	 */
	public View inflateCombinedList(int position, LayoutInflater inflater) {
		View itemView;
		if( position == 0 ) {
			itemView = inflater.inflate(R.layout.passengernotice_listheader, null);
			TextView headerTextView = (TextView)itemView.findViewById(R.id.tvHeader);
			try {
				headerTextView.setText(firstResponse.getJSONObject(0).getString("krbpiid_routeno"));
			} catch(JSONException e) {
				Log.e("TAG", "msg: " + e.getMessage());
			}
		} else if( position == firstResponse.length() + 1 ) {
			itemView = inflater.inflate(R.layout.passengernotice_listheader, null);
			TextView headerTextView = (TextView)itemView.findViewById(R.id.tvHeader);
			try {
				headerTextView.setText(secondResponse.getJSONObject(0).getString("krbpiid_routeno"));
			} catch(JSONException e) {
				Log.e("TAG", "msg: " + e.getMessage());
			}
		} else {
			itemView = inflater.inflate(R.layout.passengernotice_for_route_listitem, null);
			TextView titleTextView = (TextView)itemView.findViewById(R.id.tvPassengerNoticeTitle);
			// check region is response 1 or response 2
			// region 1
			if( 1 <= position && position <= firstResponse.length() ) {
				try {
					titleTextView.setText(firstResponse.getJSONObject(position-1).getString("kpi_title"));
				} catch(JSONException e) {
					Log.e("TAG", "msg: " + e.getMessage());
				}
			// region 2 
			} else if( firstResponse.length() + 2 <= position && position <= firstResponse.length() + secondResponse.length() + 1 ){
				try {
					titleTextView.setText(secondResponse.getJSONObject(position-firstResponse.length()-2).getString("kpi_title"));
				} catch(JSONException e) {
					Log.e("TAG", "msg: " + e.getMessage());
				}
			}
		}
		return itemView;
	}
	/**
	 * Uses the same regions as inflateCombinedList. Header positions 0 and n1+1, and positions
	 * past the list, fall through both branches and start nothing.
	 */
	public void openNoticeAt(int position) {
		// check region is response 1 or response 2
		// region 1
		if( 1 <= position && position <= firstResponse.length() ) {
			Intent passengerNoticeIntent = new Intent(this, PassengerNoticeActivity.class);
			try {
				String noticeImageUrl = firstResponse.getJSONObject(position-1).getString("kpi_noticeimageurl");
				passengerNoticeIntent.putExtra("passenger_notice_url", noticeImageUrl);	
			} catch(Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				passengerNoticeIntent.putExtra("passenger_notice_url", "");
			}
			// pass url prefix to passenger notice activity
			passengerNoticeIntent.putExtra("passenger_notice_urlprefix", urlPrefix);
			startActivity(passengerNoticeIntent);
		// region 2 
		} else if( firstResponse.length() + 2 <= position && position <= firstResponse.length() + 2 + secondResponse.length() - 1 ){
			Intent passengerNoticeIntent = new Intent(this, PassengerNoticeActivity.class);
			try {
				String noticeImageUrl = secondResponse.getJSONObject(position-firstResponse.length()-2).getString("kpi_noticeimageurl");
				passengerNoticeIntent.putExtra("passenger_notice_url", noticeImageUrl);	
			} catch(Exception e) {
				Log.e("TAG", "msg: " + e.getMessage());
				passengerNoticeIntent.putExtra("passenger_notice_url", "");
			}
			// pass url prefix to passenger notice activity
			passengerNoticeIntent.putExtra("passenger_notice_urlprefix", urlPrefix);
			startActivity(passengerNoticeIntent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
