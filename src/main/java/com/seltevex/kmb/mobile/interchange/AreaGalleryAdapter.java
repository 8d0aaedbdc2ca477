/*
 * Feeds a gallery of area names from the list given at construction, where each entry is a HashMap
 * and getView shows its "areaName" string in its own inflated row. getItem returns null and
 * getItemId returns 0 for every position, so callers that need a row's data must look it up by
 * position in a list of their own.
 */
package com.seltevex.kmb.mobile.interchange;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.holder.InterchangeHolder;

import java.util.ArrayList;
import java.util.HashMap;

class AreaGalleryAdapter extends BaseAdapter {
	
	final SearchInterchangeResultActivity activity;
	
	private Activity context;
	private ArrayList areaList;

	public AreaGalleryAdapter(final SearchInterchangeResultActivity activity, Activity context,
			ArrayList areaList) {
		super();
		this.activity = activity;
		this.context = context;
		this.areaList = areaList;
	}

	@Override
	public int getCount() {
		return this.areaList.size();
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
		// A new row is inflated on every call and convertView is ignored, so no row is ever
		// reused.
		View rowView = context.getLayoutInflater().inflate(
				R.layout.interchange_result_interchange_gallery, null);

		InterchangeHolder storage = new InterchangeHolder(rowView);
		rowView.setTag(storage);

		TextView areaNameLabel = storage.getInterchangeView();
		// Each entry must be a HashMap holding a String under "areaName"; any other type throws
		// ClassCastException.
		HashMap result = (HashMap) areaList.get(position);
		String areaNameStr = (String) result.get("areaName");
		areaNameLabel.setText(areaNameStr);

		return rowView;
	}

}
