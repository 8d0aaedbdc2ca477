/*
 * Base list adapter for sectioned, paged lists. Subclasses supply the item views, the binding and
 * the mapping between sections and positions, and the final getView combines them. Each getView
 * call builds the row and asks for the next page when the last row is drawn while hasMore is set.
 * It then marks the row as a section header when the row is the first position of its section. As
 * a scroll listener it passes the first visible position to updateHeaderView when the list is an
 * AmazingListView.
 */
package com.seltevex.kmb.mobile.AdvancedListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class SectionedBaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer {
	public static final String className = SectionedBaseAdapter.class.getSimpleName();

	int page = 1;
	
	int startPage = 1;
	
	boolean hasMore = false;

	SectionListener listener;

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public abstract void bindView(View view, int position, int alpha);

	@Override
	public abstract int getPositionForSection(int sectionIndex);

	@Override
	public abstract int getSectionForPosition(int listViewPosition);

	protected abstract void onLoadMore(int page);
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = getItemView(position, convertView, parent);
		
		// Drawing the last row while hasMore is set requests page + 1. Nothing in this class
		// advances page or clears hasMore, so each redraw of the last row repeats the same request
		// until the subclass changes them.
		if (position == getCount() - 1 && hasMore) {
			onLoadMore(page + 1);
		}

		int section = getSectionForPosition(position);
		// Only the row whose position equals its section's start position gets the header; if
		// section 2 starts at 7, row 7 shows it and row 8 does not.
		bindSectionHeader(v, position, (getPositionForSection(section) == position));
		return v;
	}

	// 0: no item, 1: item inside a section, 2: last item of a section
	public int getItemSectionType(int position) {
		if (position < 0 || getCount() == 0) {
			return 0;
		}

		else {
			int section = getSectionForPosition(position);

			// Example: if the next section starts at 10, row 9 is type 2. When
			// getPositionForSection returns -1 for section + 1, the row stays type 1.
			int nextSectionPos = getPositionForSection(section + 1);

			int type = 1; 

			if (nextSectionPos != -1) {
				if (position == nextSectionPos - 1) {
					type = 2; 
				}
			}
			return type;
		}
	}

	void setListener(SectionListener sectionListener) {
		listener = sectionListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
		if (view instanceof AmazingListView) {
			((AmazingListView) view).updateHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		
	}
}
