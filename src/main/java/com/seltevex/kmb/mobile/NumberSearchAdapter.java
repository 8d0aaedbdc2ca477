/*
 * Adapter for the number-search list. It shows a list of route maps that callers replace through
 * setData, as the text watcher and the load handler do when filtering. Country and language are
 * read once in the constructor, so a locale change needs a new adapter. Each row view keeps a
 * RouteHeaderHolder in its tag, so its child views are looked up only once.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.holder.RouteHeaderHolder;

import java.util.ArrayList;
import java.util.HashMap;

class NumberSearchAdapter extends BaseAdapter {

	public HashMap getHashMap(int index) {
		return (HashMap) items.get(index);
	}

	private ArrayList items;
	private Activity context;

	String country;
	String language;

	final NumberSearchActivity activity;
	
	public NumberSearchAdapter(final NumberSearchActivity activity, Activity context, ArrayList items) {
		super();
		this.activity = activity;
		this.items = items;
		this.context = context;
		country = context.getResources().getConfiguration().locale.getCountry();
		language = context.getResources().getConfiguration().locale
				.getLanguage();
	}

	/**
	 * Swaps the backing list without copying it and without notifying. The callers shown call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList data) {
		items = data;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		return getHashMap(index);
	}

	public long getItemId(int index) {
		return 0;
	}

	public View getView(int index, View convertView, ViewGroup parent) {

		RouteHeaderHolder holder;

		// A new view gets a holder stored in its tag. A recycled view already carries one, so
		// findViewById runs only once per view.
		if (convertView == null) {
			final LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.number_search_listitem,
					null);
			holder = new RouteHeaderHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RouteHeaderHolder) convertView.getTag();
		}

		final TextView stationLabel = holder.getStationLabel();
		final TextView busNoLabel = holder.getBusNoLabel();

		final ImageView airPortIcon = holder.getAirPortIcon();
		final ImageView raceIcon = holder.getRaceIcon();
		final ImageView specialIcon = holder.getSpecialIcon();
		final ImageView overnightIcon = holder.getOvernightIcon();

		final HashMap<String, String> map = getHashMap(index);

		// Chinese in TW or HK shows "stationName", Chinese in CN shows "stationName_cn", and any
		// other locale shows "stationName_en".
		if (country.equals("TW") && language.equals("zh")) {
			stationLabel.setText(map.get("stationName"));
		}else if (country.equals("HK") && language.equals("zh")) {
			stationLabel.setText(map.get("stationName"));
		}else if (country.equals("CN") && language.equals("zh")) {
			stationLabel.setText(map.get("stationName_cn"));
		}else {
			stationLabel.setText(map.get("stationName_en"));
		}

		busNoLabel.setText(map.get("busNo"));

		String toAirPort = map.get("isAirline");
		String isSpecial = map.get("isSpecial");
		String isHorse = map.get("isHorse");
		String isNight = map.get("isNight");
		// Reset first so a recycled row does not keep the previous route's marker. It becomes
		// visible only when the busNo is in favRoutes and starts with the current search text in
		// lower or upper case.
		raceIcon.setVisibility(View.INVISIBLE);

		// mark favourite routes matching the current search text
		for (int i = 0; i < activity.favRoutes.size(); i++) {
			if (((String) map.get("busNo")).equals(activity.favRoutes
					.get(i))) {
				if (((String) map.get("busNo")).startsWith(
						activity.searchEditText.getText().toString().toLowerCase())
						|| ((String) map.get("busNo"))
								.startsWith(activity.searchEditText.getText()
										.toString().toUpperCase())) {
					raceIcon.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		// Each flag is compared with "1" and both visibility states are set, because a recycled
		// view may show either. A missing "isAirline", "isSpecial" or "isNight" key throws here.
		if (toAirPort.equals("1")) {
			airPortIcon.setVisibility(View.VISIBLE);
		} else {
			airPortIcon.setVisibility(View.INVISIBLE);
		}

		if (isSpecial.equals("1")) {
			specialIcon.setVisibility(View.VISIBLE);
		} else {
			specialIcon.setVisibility(View.INVISIBLE);
		}

		if (isNight.equals("1")) {
			overnightIcon.setVisibility(View.VISIBLE);
		} else {
			overnightIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}
}
