/*
 * Feeds a gallery of bus route numbers from a list of result maps and serves both the first-route
 * and the second-route galleries. showFirstRoute chooses whether each row shows "first_route_no"
 * or "second_route_no". getItem and getItemId return null and 0, so selection listeners look rows
 * up by position in the same list that the adapter was built with.
 */
package com.seltevex.kmb.mobile.interchange;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.holder.BusNoHolder;

import java.util.ArrayList;
import java.util.HashMap;

class RouteGalleryAdapter extends BaseAdapter {
	
	final SearchInterchangeResultActivity activity;
	
	private Activity context;
	private ArrayList routes;
	/**
	 * Fixed at construction; true means the rows show first_route_no.
	 */
	private boolean showFirstRoute;

	public RouteGalleryAdapter(final SearchInterchangeResultActivity activity, Activity context,
			ArrayList routes, boolean showFirstRoute) {
		super();
		this.activity = activity;
		this.context = context;
		this.routes = routes;
		this.showFirstRoute = showFirstRoute;
	}

	@Override
	public int getCount() {
		return this.routes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused; both kinds of
		// gallery share this one layout.
		View rowView = context.getLayoutInflater().inflate(
				R.layout.interchange_result_first_gallery, null);

		BusNoHolder storage = new BusNoHolder(rowView);
		rowView.setTag(storage);

		TextView busNoLabel = storage.getBusNoView();
		HashMap result = (HashMap) routes.get(position);
		if (showFirstRoute) {
			String firstRouteNo = (String) result.get("first_route_no");
			busNoLabel.setText(firstRouteNo);
		} else {
			String secondRouteNo = (String) result.get("second_route_no");
			busNoLabel.setText(secondRouteNo);
		}

		return rowView;
	}

}
