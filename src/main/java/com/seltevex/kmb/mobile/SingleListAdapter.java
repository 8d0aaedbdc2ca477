package com.seltevex.kmb.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Notice titles of one route, one passengernotice_for_route_listitem row each; a row's position
 * is the index of its notice in the activity's firstResponse.
 */
class SingleListAdapter extends BaseAdapter {

	final PassengerNoticeListActivity activity;
	final List<String> titles;

	SingleListAdapter(PassengerNoticeListActivity activity, List<String> titles) {
		this.activity = activity;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.inflateListItem(activity.getLayoutInflater());
		}
		((TextView) convertView.findViewById(R.id.tvPassengerNoticeTitle)).setText(titles.get(position));
		return convertView;
	}
}
