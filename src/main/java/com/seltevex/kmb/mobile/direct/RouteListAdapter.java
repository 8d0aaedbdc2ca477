/*
 * Feeds the search result list, where each position is a HashMap in routes holding route_no,
 * bound, fare, count and special. Position 0 gets its own layout for the cheapest route and
 * position 1 for the fewest-stops route, matching the order that
 * SearchResultActivity.promoteBestRoutes leaves; every other position uses the standard row. A new
 * row is inflated on each call and convertView is not reused. The star or arrow icon comes from
 * matching each record against the activity's favouriteRoutes, which onResult refills from the
 * server.
 */
package com.seltevex.kmb.mobile.direct;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.holder.BusStopHolder;

import java.util.ArrayList;
import java.util.HashMap;

class RouteListAdapter extends BaseAdapter {
	final SearchResultActivity activity;

	public RouteListAdapter(SearchResultActivity activity, Activity context, ArrayList routes) {
		this.activity = activity;
		
		this.routes = routes;
		this.context = context;
	}

	public int getCount() {
		return routes.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		BusStopHolder holder = null;
		// The three branches differ only in layout; each fills its holder the same way.
		if (position == 0) {
			row = context.getLayoutInflater().inflate(R.layout.min_price_listitem, null);
			holder = new BusStopHolder(row);
			row.setTag(holder);
			
			HashMap record = (HashMap) routes.get(position);
			String route_no = (String) record.get("route_no");
			Double fare = (Double) record.get("fare");
			// Unboxing throws if a record lacks count; loadRoutes sets count for every route it
			// adds.
			int count = (Integer) record.get("count");
			
			TextView busStopName = holder.getBusStopLabel();
			TextView busStopCount = holder.getBusStopViaLabel();
			TextView busPrice = holder.getBusPriceLabel();
			ImageView specialIcon = holder.getSpecialIcon();
			
			busStopName.setText(route_no);
			busStopCount.setText("" + count);
			// The fare prints through Double's text form, e.g. 5.8 shows as "$5.8" and 12.0 as
			// "$12.0".
			busPrice.setText("$" + fare);
			
			// INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not
			// the route is special.
			if ((Boolean) record.get("special")) {
				specialIcon.setVisibility(ImageView.VISIBLE);
			} else {
				specialIcon.setVisibility(ImageView.INVISIBLE);
			}
			
			ImageView iconView = holder.getIconView();
			
			// A favourite matches only on both route number and bound, with the server's key
			// bound_no compared to the record's bound. On a match the star is set and the row is
			// returned at once; each mismatch resets the icon to the arrow. With no favourites the
			// loop does nothing and the icon keeps its layout default.
			for (int i=0; i<activity.favouriteRoutes.size(); i++) {
				HashMap favourite = (HashMap) activity.favouriteRoutes.get(i);
				if (favourite.get("route_no").equals(record.get("route_no")) && favourite.get("bound_no").equals(record.get("bound"))) {
					iconView.setImageResource(R.drawable.star);
					return row;
				} else {
					iconView.setImageResource(R.drawable.arrow);
				}
			}
			
		} else if (position == 1) {
			// Row for position 1, the fewest-stops route.
			row = context.getLayoutInflater().inflate(R.layout.min_stop_listitem, null);
			holder = new BusStopHolder(row);
			row.setTag(holder);
			
			HashMap record = (HashMap) routes.get(position);
			String route_no = (String) record.get("route_no");
			Double fare = (Double) record.get("fare");
			int count = (Integer) record.get("count");
			
			TextView busStopName = holder.getBusStopLabel();
			TextView busStopCount = holder.getBusStopViaLabel();
			TextView busPrice = holder.getBusPriceLabel();
			ImageView specialIcon = holder.getSpecialIcon();
			
			busStopName.setText(route_no);
			busStopCount.setText("" + count);
			busPrice.setText("$" + fare);
			
			if ((Boolean) record.get("special")) {
				specialIcon.setVisibility(ImageView.VISIBLE);
			} else {
				specialIcon.setVisibility(ImageView.INVISIBLE);
			}
			
			ImageView iconView = holder.getIconView();
			
			for (int i=0; i<activity.favouriteRoutes.size(); i++) {
				HashMap favourite = (HashMap) activity.favouriteRoutes.get(i);
				if (favourite.get("route_no").equals(record.get("route_no")) && favourite.get("bound_no").equals(record.get("bound"))) {
					iconView.setImageResource(R.drawable.star);
					return row;
				} else {
					iconView.setImageResource(R.drawable.arrow);
				}
			}
			
		} else {
			// Standard row for every position from 2 on.
			row = context.getLayoutInflater().inflate(R.layout.p2p_result_listitem, null);
			holder = new BusStopHolder(row);
			row.setTag(holder);
			
			HashMap record = (HashMap) routes.get(position);
			String route_no = (String) record.get("route_no");
			Double fare = (Double) record.get("fare");
			int count = (Integer) record.get("count");
			
			TextView busStopName = holder.getBusStopLabel();
			TextView busStopCount = holder.getBusStopViaLabel();
			TextView busPrice = holder.getBusPriceLabel();
			ImageView specialIcon = holder.getSpecialIcon();
			
			busStopName.setText(route_no);
			busStopCount.setText("" + count);
			busPrice.setText("$" + fare);
			
			if ((Boolean) record.get("special")) {
				specialIcon.setVisibility(ImageView.VISIBLE);
			} else {
				specialIcon.setVisibility(ImageView.INVISIBLE);
			}
			
			ImageView iconView = holder.getIconView();
			
			for (int i=0; i<activity.favouriteRoutes.size(); i++) {
				HashMap favourite = (HashMap) activity.favouriteRoutes.get(i);
				if (favourite.get("route_no").equals(record.get("route_no")) && favourite.get("bound_no").equals(record.get("bound"))) {
					iconView.setImageResource(R.drawable.star);
					return row;
				} else {
					iconView.setImageResource(R.drawable.arrow);
				}
			}
		}
		// Reached when no favourite matched the record.
		return row;
	}

	/**
	 * The list object passed in by the activity; invalidateViews redraws rows from it.
	 */
	private ArrayList routes;
	private Activity context;
}
