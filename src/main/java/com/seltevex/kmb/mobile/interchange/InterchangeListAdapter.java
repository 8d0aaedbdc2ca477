package com.seltevex.kmb.mobile.interchange;

import android.app.ActivityManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.AdvancedListView.SectionedBaseAdapter;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.holder.ArrivalRowHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each element of sections is a Pair of section title and ArrayList of row maps. Flat positions
 * run through the sections in order. Example: with sections of 3 and 4 rows, position 5 is row 2
 * of section 1.
 */
class InterchangeListAdapter extends SectionedBaseAdapter {
    final InterchangeListActivity activity;
    List sections;

    public InterchangeListAdapter(InterchangeListActivity interchangelistactivity, List list) {
        super();
        activity = interchangelistactivity;
        sections = list;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup viewgroup) {
        ArrivalRowHolder holder;
        // Rows are recycled, so every visibility and highlight below is set on every call, not
        // only on first inflation.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.resultlist_listitem, null);
            holder = new ArrivalRowHolder(view);
            view.setTag(holder);
        } else {
            holder = (ArrivalRowHolder)view.getTag();
        }
        HashMap hashmap = (HashMap)getItemAt(position);
        String s1;
        // Same locale rule as area names: zh-TW and zh-HK use stationName, zh-CN uses
        // stationName_cn, and any other locale uses stationName_en.
        if (activity.country.equals("TW") && activity.language.equals("zh"))
            s1 = (String)hashmap.get("stationName");
        else
        if (activity.country.equals("HK") && activity.language.equals("zh"))
            s1 = (String)hashmap.get("stationName");
        else
        if (activity.country.equals("CN") && activity.language.equals("zh"))
            s1 = (String)hashmap.get("stationName_cn");
        else
            s1 = (String)hashmap.get("stationName_en");
        String s = (String)hashmap.get("price");
        String s2 = (String)hashmap.get("hotPrice");
        String s3 = (String)hashmap.get("area");
        TextView textview = holder.getStationNameLabel();
        TextView textview1 = holder.getBusPriceLabel();
        ImageView imageview = holder.getDownlineIcon();
        ImageView imageview1 = holder.getStationIcon();
        ImageView imageview2 = holder.getLineIcon();
        Button button = holder.getBellButton();
        textview1.setVisibility(View.VISIBLE);
        textview.setText(s1);
        String s4;
        // A hotPrice of "0" shows only the single price. When both are "0" the label goes
        // INVISIBLE, so row height stays the same.
        if (s2.equals("0"))
            s4 = (new StringBuilder()).append(activity.getString(R.string.air)).append(":$").append(s).append(" ").toString();
        else
            s4 = (new StringBuilder()).append(activity.getString(R.string.air)).append(":$").append(s).append("  ").append(activity.getString(R.string.normal)).append(":$").append(s2).toString();
        if (s2.equals("0") && s.equals("0")) {
            s4 = " ";
            textview1.setVisibility(View.INVISIBLE);
        }
        textview1.setText(s4);
        // area marks the boarding and alighting rows. Only the alighting row shows the bell
        // button.
        if (s3.equals(RouteSelection.GET_ON)) {
            imageview1.setBackgroundResource(R.drawable.search_geton2);
            imageview1.setVisibility(View.VISIBLE);
            button.setVisibility(View.INVISIBLE);
            imageview2.setVisibility(View.INVISIBLE);
            imageview.setVisibility(View.INVISIBLE);
        } else
        if (s3.equals(RouteSelection.GET_OFF)) {
            imageview1.setBackgroundResource(R.drawable.search_getoff2);
            imageview1.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            imageview2.setVisibility(View.INVISIBLE);
            imageview.setVisibility(View.INVISIBLE);
        } else {
            imageview1.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
            imageview2.setVisibility(View.VISIBLE);
            imageview.setVisibility(View.VISIBLE);
        }
        String s5 = (String)hashmap.get("isInterChange");
        ImageView imageview3 = holder.getBusArrowIcon();
        imageview3.setVisibility(View.VISIBLE);
        // Overrides the icons chosen above, so this check must stay after the area branch.
        if (s5 != null && s5.equals("1")) {
            imageview3.setVisibility(View.INVISIBLE);
            imageview1.setBackgroundResource(R.drawable.interchangeicon2);
            imageview1.setVisibility(View.VISIBLE);
            imageview2.setVisibility(View.INVISIBLE);
            imageview.setVisibility(View.INVISIBLE);
        }
        // The flat position travels in the tag so the click handler can tell which row was
        // pressed.
        button.setTag(Integer.valueOf(position));
        button.setOnClickListener(new InterchangeAlertClickListener(this));
        Boolean boolean1 = (Boolean)hashmap.get("nearest_current_location");
        if (boolean1 != null && boolean1.booleanValue())
            activity.showSelectedRow(holder);
        else
            activity.showPlainRow(holder);
        return view;
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean flag) {
        if (flag) {
            view.findViewById(R.id.listview_section_layout).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.listview_section)).setText((String)getSections()[getSectionForPosition(position)]);
            // Flat positions below firstTripStops.size() belong to the first trip, and the rest to
            // the second.
            if (position < activity.firstTripStops.size() ? activity.firstRouteFound : activity.secondRouteFound)
                view.findViewById(R.id.btn_eta).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.btn_eta).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.listview_section_layout).setVisibility(View.GONE);
            view.findViewById(R.id.btn_eta).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindView(View view, int i, int j) {
        TextView textview = (TextView)view.findViewById(R.id.listview_section);
        textview.setText((String)getSections()[getSectionForPosition(i)]);
        // j is the header alpha
        textview.setBackgroundColor(j << 24 | 0xa9a9a9);
        textview.setTextColor(j << 24 | 0xffffff);
        view.findViewById(R.id.btn_eta).setVisibility(View.INVISIBLE);
        // Flat positions below firstTripStops.size() belong to the first trip, and the rest to the
        // second.
        if (i < activity.firstTripStops.size()) {
            if (activity.firstRouteFound)
                view.findViewById(R.id.btn_eta).setVisibility(View.VISIBLE);
        } else
        if (activity.secondRouteFound)
            view.findViewById(R.id.btn_eta).setVisibility(View.VISIBLE);
    }

    /**
     * Matches by class name against at most 30 running services, the limit passed to
     * getRunningServices.
     */
    public boolean isReminderServiceRunning() {
        boolean flag = false;
        // getRunningServices is declared to return a List; not every host gives an ArrayList.
        List arraylist = ((ActivityManager)activity.getSystemService("activity")).getRunningServices(30);
        String s1 = "com.seltevex.kmb.mobile.ReminderService";
        int i = 0;
        do {
            if (i >= arraylist.size())
                break;
            if (((android.app.ActivityManager.RunningServiceInfo)arraylist.get(i)).service.getClassName().toString().equals(s1)) {
                flag = true;
                break;
            }
            i++;
        } while (true);
        return flag;
    }

    @Override
    protected void onLoadMore(int i) {
    }

    /**
     * Returns null when the position lies outside every section.
     */
    public HashMap getItemAt(int i) {
        int j = 0;
        HashMap hashmap = null;
        int k = 0;
        do {
            if (k >= sections.size())
                break;
            if (i >= j && i < (j + ((ArrayList)((Pair)sections.get(k)).second).size())) {
                hashmap = (HashMap)((ArrayList)((Pair)sections.get(k)).second).get(i - j);
                break;
            }
            j += ((ArrayList)((Pair)sections.get(k)).second).size();
            k++;
        } while (true);
        return hashmap;
    }

    @Override
    public int getCount() {
        int i = 0;
        for (int j = 0; j < sections.size(); j++)
            i += ((ArrayList)((Pair)sections.get(j)).second).size();

        return i;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The section index is clamped into range. With no sections, the loop never runs and the
     * result is 0.
     */
    @Override
    public int getPositionForSection(int i) {
        if (i < 0)
            i = 0;
        if (i >= sections.size())
            i = sections.size() - 1;
        int j = 0;
        for (int k = 0; k < sections.size(); k++) {
            if (i == k)
                return j;
            j += ((ArrayList)((Pair)sections.get(k)).second).size();
        }

        return 0;
    }

    /**
     * Returns -1 when the position lies outside every section.
     */
    @Override
    public int getSectionForPosition(int i) {
        int j = 0;
        int k = 0;
        int section = -1;
        do {
            if (j >= sections.size())
                break;
            if (i >= k && i < (k + ((ArrayList)((Pair)sections.get(j)).second).size())) {
                section = j;
                break;
            }
            k += ((ArrayList)((Pair)sections.get(j)).second).size();
            j++;
        } while (true);
        return section;
    }

    @Override
    public Object[] getSections() {
        String as[] = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++)
            as[i] = (String)((Pair)sections.get(i)).first;

        return as;
    }
}
