/*
 * Feeds route maps to a list view. A row is inflated from nearby_list_listitem only when no view
 * is given to reuse, and its text is then refilled from the map at that position. setRoutes only
 * swaps the backing list and does not notify the view.
 */
package com.seltevex.kmb.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Route rows of the nearby map screen: route number ("stopNo") and the destination name in the
 * screen's language ("stopName", "stopName_cn" or "stopName_en").
 */
class NearByRouteAdapter extends BaseAdapter {

	final NearByActivity activity;
	final Context context;
	private ArrayList routes;

	NearByRouteAdapter(NearByActivity activity, Context context, ArrayList routes) {
		this.activity = activity;
		this.context = context;
		this.routes = routes;
	}

	void setRoutes(ArrayList routes) {
		this.routes = routes;
	}

	/**
	 * Every element must be a HashMap, or the cast throws ClassCastException.
	 */
	HashMap getRoute(int position) {
		return (HashMap) routes.get(position);
	}

	public int getCount() {
		return routes.size();
	}

	public Object getItem(int position) {
		return getRoute(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The three icons are hidden only when a row is first inflated. Nothing else here shows
		// them again, so reused rows keep them hidden.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nearby_list_listitem, null);
			convertView.findViewById(R.id.directLabel).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.wheelchair).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.nearClock).setVisibility(View.INVISIBLE);
		}
		TextView busNoLabel = (TextView) convertView.findViewById(R.id.busNoLabel);
		TextView stationLabel = (TextView) convertView.findViewById(R.id.stationLabel);

		HashMap route = getRoute(position);
		busNoLabel.setText((String) route.get("stopNo"));

		// The key is chosen from the resources' locale: zh_HK or zh_TW reads "stopName", zh_CN
		// reads "stopName_cn", and any other locale (zh_SG or en_US, for example) reads
		// "stopName_en".
		String country = context.getResources().getConfiguration().locale.getCountry();
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (language.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
			stationLabel.setText((String) route.get("stopName"));
		} else if (language.equals("zh") && country.equals("CN")) {
			stationLabel.setText((String) route.get("stopName_cn"));
		} else {
			stationLabel.setText((String) route.get("stopName_en"));
		}
		// The row's tag carries the route's "bound" value, or null when the map has no such key.
		convertView.setTag((String) route.get("bound"));
		return convertView;
	}
}
