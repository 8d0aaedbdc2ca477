/*
 * Backs the reminder's station list with HashMap rows holding seq, isGetoff and three station name
 * keys. Each row view is inflated from reminder_listitem or reused through its StationRowHolder
 * tag, then filled from the map at its position. The locale is read once in the constructor, so a
 * later language change shows only in a new adapter. The activity's currentIndex selects the row
 * that shows the bus icon.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.holder.StationRowHolder;

import java.util.ArrayList;
import java.util.HashMap;

class ReminderStationAdapter extends BaseAdapter {

    final ReminderActivity activity;

    private Activity context;
    /**
     * Each element must be a HashMap, since getItemMap casts it.
     */
    private ArrayList items;

    /**
     * Country and language of the resource locale at construction, used to pick the station name
     * key for every row.
     */
    String country;
    String language;

    public ReminderStationAdapter(ReminderActivity activity, Activity context, ArrayList arrayList) {
        super();
        this.activity = activity;
        this.items = arrayList;

        this.context = context;

        Configuration configuration = context.getResources().getConfiguration();

        country = configuration.locale.getCountry();
        language = configuration.locale.getLanguage();

    }

    public HashMap getItemMap(int position) {
        return (HashMap) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StationRowHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.reminder_listitem, null);

            holder = new StationRowHolder(row);
            row.setTag(holder);
        } else {
            holder = (StationRowHolder) row.getTag();
        }

        HashMap map = getItemMap(position);

        String stationName = "";

        // zh with TW or HK reads "stationName", and zh with CN reads "stationName_cn". Anything
        // else, for example en-US or zh-SG, reads "stationName_en".
        if (country.equals("TW") && language.equals("zh")) {
            stationName = (String) map.get("stationName");
        } else if (country.equals("HK") && language.equals("zh")) {
            stationName = (String) map.get("stationName");
        } else if (country.equals("CN") && language.equals("zh")) {
            stationName = (String) map.get("stationName_cn");
        } else {
            stationName = (String) map.get("stationName_en");
        }

        TextView stationNameLabel = holder.getStationNameLabel();
        TextView seqLabel = holder.getBusSeqLabel();
        ImageView busStopIcon = holder.getBusStopIcon();
        ImageView alertGetoffIcon = holder.getAlertGetoffIcon();
        ImageView alertBusIcon = holder.getAlertBusIcon();

        // Both alert icons are hidden first because a recycled row may still show them from an
        // earlier position.
        alertGetoffIcon.setVisibility(View.INVISIBLE);
        alertBusIcon.setVisibility(View.INVISIBLE);

        // display the bus icon if is the current bus stop
        if (position == activity.currentIndex)
            alertBusIcon.setVisibility(View.VISIBLE);

        // Concatenating with an empty string turns the Integer into text, and a missing seq prints
        // as "null".
        seqLabel.setText("" + (Integer) map.get("seq"));
        stationNameLabel.setText(stationName);

        // change the image icon here
        if (((Integer) map.get("isGetoff")).intValue() == 1) {
            busStopIcon.setBackgroundResource(R.drawable.alert_purple);
            seqLabel.setTextColor(context.getResources().getColor(R.color.Black));
            alertGetoffIcon.setVisibility(View.VISIBLE);
        } else {
            busStopIcon.setBackgroundResource(R.drawable.alert_grey);
            seqLabel.setTextColor(context.getResources().getColor(R.color.Black));
        }

        return row;
    }
}
