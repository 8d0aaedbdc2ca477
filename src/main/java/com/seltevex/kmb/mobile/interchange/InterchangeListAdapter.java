/*
 * Fills a sectioned list with the stops of a two-route journey. sections holds titled groups of
 * stop maps, and every row is addressed by one flat position that runs across all groups.
 * getItemAt, getSectionForPosition, getPositionForSection and getCount each find their answer by
 * walking the group sizes cumulatively. getItemView styles a row from its stop map: it picks a
 * name by locale, builds the fare text, chooses icons by comparing the stop's area with
 * RouteSelection.GET_ON and GET_OFF, and gives the bell an InterchangeAlertClickListener. The
 * header binders show the ETA button when the position belongs to a trip whose route was found.
 */
package com.seltevex.kmb.mobile.interchange;

import android.app.ActivityManager;
import android.content.Context;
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

class InterchangeListAdapter extends SectionedBaseAdapter {
    /**
     * Read for locale, trip stop lists, route-found flags and row styling; the bell listener also
     * reaches the activity through this field.
     */
    final InterchangeListActivity activity;
    /**
     * Each element is a Pair: first is the section title String, and second is an ArrayList of
     * stop HashMaps. Every lookup below casts to these types.
     */
    List sections;

    public InterchangeListAdapter(InterchangeListActivity activity, List list) {
        super();
        this.activity = activity;
        sections = list;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup viewgroup) {
        ArrivalRowHolder holder;
        // A recycled row brings its holder back through its tag. A new row stores its holder as
        // the tag for later reuse.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.resultlist_listitem, null);
            holder = new ArrivalRowHolder(view);
            view.setTag(holder);
        } else {
            holder = (ArrivalRowHolder)view.getTag();
        }
        // Keys read from the stop map: a localized name, price, hotPrice, area, isInterChange and
        // nearest_current_location.
        HashMap stop = getItemAt(position);
        String stationName;
        // Language zh in TW or HK reads stationName, zh in CN reads stationName_cn, and any other
        // locale reads stationName_en.
        if (activity.country.equals("TW") && activity.language.equals("zh"))
            stationName = (String)stop.get("stationName");
        else
        if (activity.country.equals("HK") && activity.language.equals("zh"))
            stationName = (String)stop.get("stationName");
        else
        if (activity.country.equals("CN") && activity.language.equals("zh"))
            stationName = (String)stop.get("stationName_cn");
        else
            stationName = (String)stop.get("stationName_en");
        String price = (String)stop.get("price");
        String hotPrice = (String)stop.get("hotPrice");
        String area = (String)stop.get("area");
        TextView stationNameLabel = holder.getStationNameLabel();
        TextView priceLabel = holder.getBusPriceLabel();
        ImageView downlineIcon = holder.getDownlineIcon();
        ImageView stationIcon = holder.getStationIcon();
        ImageView lineIcon = holder.getLineIcon();
        Button bellButton = holder.getBellButton();
        priceLabel.setVisibility(View.VISIBLE);
        stationNameLabel.setText(stationName);
        String priceText;
        // Example: price "8.5" with hotPrice "0" gives the air label, ":$8.5" and one space. With
        // hotPrice "6.2", two spaces, the normal label and ":$6.2" are added.
        if (hotPrice.equals("0"))
            priceText = (new StringBuilder()).append(activity.getString(R.string.air)).append(":$").append(price).append(" ").toString();
        else
            priceText = (new StringBuilder()).append(activity.getString(R.string.air)).append(":$").append(price).append("  ").append(activity.getString(R.string.normal)).append(":$").append(hotPrice).toString();
        // When both fares are "0" the label is blanked and hidden. INVISIBLE keeps the label's
        // space in the row layout.
        if (hotPrice.equals("0") && price.equals("0")) {
            priceText = " ";
            priceLabel.setVisibility(View.INVISIBLE);
        }
        priceLabel.setText(priceText);
        // A boarding stop shows the get-on icon and no bell. An alighting stop shows the get-off
        // icon and the bell. Any other stop shows the line images instead.
        if (area.equals(RouteSelection.GET_ON)) {
            stationIcon.setBackgroundResource(R.drawable.search_geton2);
            stationIcon.setVisibility(View.VISIBLE);
            bellButton.setVisibility(View.INVISIBLE);
            lineIcon.setVisibility(View.INVISIBLE);
            downlineIcon.setVisibility(View.INVISIBLE);
        } else
        if (area.equals(RouteSelection.GET_OFF)) {
            stationIcon.setBackgroundResource(R.drawable.search_getoff2);
            stationIcon.setVisibility(View.VISIBLE);
            bellButton.setVisibility(View.VISIBLE);
            lineIcon.setVisibility(View.INVISIBLE);
            downlineIcon.setVisibility(View.INVISIBLE);
        } else {
            stationIcon.setVisibility(View.INVISIBLE);
            bellButton.setVisibility(View.INVISIBLE);
            lineIcon.setVisibility(View.VISIBLE);
            downlineIcon.setVisibility(View.VISIBLE);
        }
        // Runs after the area styling so that an interchange stop overrides it: the interchange
        // image replaces the stop icon, and the line and arrow images are hidden.
        String isInterChange = (String)stop.get("isInterChange");
        ImageView busArrowIcon = holder.getBusArrowIcon();
        // Reset to visible on every bind because a recycled row may still carry the hidden state
        // from an earlier interchange row.
        busArrowIcon.setVisibility(View.VISIBLE);
        if (isInterChange != null && isInterChange.equals("1")) {
            busArrowIcon.setVisibility(View.INVISIBLE);
            stationIcon.setBackgroundResource(R.drawable.interchangeicon2);
            stationIcon.setVisibility(View.VISIBLE);
            lineIcon.setVisibility(View.INVISIBLE);
            downlineIcon.setVisibility(View.INVISIBLE);
        }
        // The flat position is stored on the button. A fresh listener is set on each bind because
        // rows are recycled across positions.
        bellButton.setTag(position);
        bellButton.setOnClickListener(new InterchangeAlertClickListener(this));
        // A missing flag counts as false. The flag selects between the activity's selected-row and
        // plain-row styling.
        Boolean nearest = (Boolean)stop.get("nearest_current_location");
        if (nearest != null && nearest.booleanValue())
            activity.showSelectedRow(holder);
        else
            activity.showPlainRow(holder);
        return view;
    }

    /**
     * Positions below firstTripStops.size() are read against firstRouteFound and the rest against
     * secondRouteFound. For example, with 12 first-trip stops, position 12 uses secondRouteFound.
     * GONE, unlike INVISIBLE, gives up the header's space in rows that do not start a section.
     */
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        if (displaySectionHeader) {
            view.findViewById(R.id.listview_section_layout).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.listview_section)).setText((String)getSections()[getSectionForPosition(position)]);
            if (position < activity.firstTripStops.size() ? activity.firstRouteFound : activity.secondRouteFound)
                view.findViewById(R.id.btn_eta).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.btn_eta).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.listview_section_layout).setVisibility(View.GONE);
            view.findViewById(R.id.btn_eta).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills a header view for the section that holds position and fades it by alpha (0–255), which
     * is shifted into the top byte of an ARGB int. For example, alpha 128 gives background
     * 0x80a9a9a9 and text 0x80ffffff.
     */
    @Override
    public void bindView(View view, int position, int alpha) {
        TextView sectionLabel = (TextView)view.findViewById(R.id.listview_section);
        sectionLabel.setText((String)getSections()[getSectionForPosition(position)]);
        sectionLabel.setBackgroundColor(alpha << 24 | 0xa9a9a9);
        sectionLabel.setTextColor(alpha << 24 | 0xffffff);
        // Hidden first, then shown by the same first-trip/second-trip rule as bindSectionHeader.
        view.findViewById(R.id.btn_eta).setVisibility(View.INVISIBLE);
        if (position < activity.firstTripStops.size()) {
            if (activity.firstRouteFound)
                view.findViewById(R.id.btn_eta).setVisibility(View.VISIBLE);
        } else
        if (activity.secondRouteFound)
            view.findViewById(R.id.btn_eta).setVisibility(View.VISIBLE);
    }

    /**
     * Scans up to 30 entries from ActivityManager.getRunningServices for the ReminderService class
     * name. It returns true on the first match, and false if the list ends without a match or is
     * empty.
     */
    public boolean isReminderServiceRunning() {
        boolean running = false;
        // getRunningServices is declared to return a List; not every host gives an ArrayList.
        List services = ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30);
        String serviceClassName = "com.seltevex.kmb.mobile.ReminderService";
        int i = 0;
        do {
            if (i >= services.size())
                break;
            if (((android.app.ActivityManager.RunningServiceInfo)services.get(i)).service.getClassName().toString().equals(serviceClassName)) {
                running = true;
                break;
            }
            i++;
        } while (true);
        return running;
    }

    @Override
    protected void onLoadMore(int i) {
    }

    /**
     * sectionStart is the flat index of the current section's first item. Example: with section
     * sizes 3 and 5, position 4 fails section 0 (0–2), sectionStart becomes 3, and section 1 (3–7)
     * gives item 4−3=1. A position outside every section returns null.
     */
    public HashMap getItemAt(int position) {
        int sectionStart = 0;
        HashMap item = null;
        int section = 0;
        do {
            if (section >= sections.size())
                break;
            if (position >= sectionStart && position < (sectionStart + ((ArrayList)((Pair)sections.get(section)).second).size())) {
                item = (HashMap)((ArrayList)((Pair)sections.get(section)).second).get(position - sectionStart);
                break;
            }
            sectionStart += ((ArrayList)((Pair)sections.get(section)).second).size();
            section++;
        } while (true);
        return item;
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

    /**
     * The flat position doubles as the id, so an id stays tied to a position, not to a stop, when
     * the data changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clamps the section index into range, then returns the flat position of that section's first
     * item. With sizes 3 and 5, section 1 gives 3, and section 9 is clamped to 1. With no sections
     * the clamp yields -1, the loop never runs, and 0 is returned.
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
     * Uses the same cumulative walk as getItemAt but returns the section index, or -1 for a
     * position outside every section.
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
