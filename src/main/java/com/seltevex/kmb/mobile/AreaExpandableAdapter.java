/*
 * Feeds an expandable list from a list of RouteGroup objects. Groups come straight from that list,
 * and children come from each group's entries list. Both levels render into the same
 * selectarea_listitem row through an AreaNameHolder, inflated with the owning activity's inflater
 * and reused through the view tag. The constructor keeps the caller's list reference, so later
 * changes to that list are seen on the next adapter call.
 */
package com.seltevex.kmb.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seltevex.kmb.mobile.holder.AreaNameHolder;
import com.seltevex.kmb.mobile.model.StopInfo;
import com.seltevex.kmb.mobile.model.RouteGroup;

import java.util.ArrayList;

/**
 * Two-level list: each group is a RouteGroup whose entries are StopInfos, and both levels show
 * only their code.
 */
public class AreaExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Raw list whose elements every accessor casts to RouteGroup; any other element type fails
     * with a ClassCastException at the cast.
     */
    private ArrayList groups;

    final SelectAreaActivity activity;

    public AreaExpandableAdapter(SelectAreaActivity activity, ArrayList groups) {
        super();
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes first into the groups list and then into that group's entries; an out-of-range
        // position throws from the list get.
        return ((RouteGroup) groups.get(groupPosition)).entries.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so child 2 of any group has id 2.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        AreaNameHolder holder = null;

        // A null convertView means there is no row to recycle, so a row is inflated and a new
        // holder attached as its tag. The else branch relies on that tag when the row comes back.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.selectarea_listitem, null);

            holder = new AreaNameHolder(row);
            row.setTag(holder);
        } else {
            holder = (AreaNameHolder) row.getTag();
        }

        TextView areaNameLabel = holder.getAreaNameView();
        // Child rows show the StopInfo's code.
        areaNameLabel.setText(((StopInfo) getChild(groupPosition, childPosition)).code);

        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with an empty entries list reports zero children and expands to nothing.
        return ((RouteGroup) groups.get(groupPosition)).entries.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position in the list.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        AreaNameHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.selectarea_listitem, null);

            holder = new AreaNameHolder(row);
            row.setTag(holder);
        } else {
            holder = (AreaNameHolder) row.getTag();
        }

        TextView areaNameLabel = holder.getAreaNameView();
        // Group rows show the RouteGroup's code through the same holder and layout as child rows.
        areaNameLabel.setText(((RouteGroup) getGroup(groupPosition)).code);

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // set it to false if you don't want to allow row selection
        return true;
    }
}
