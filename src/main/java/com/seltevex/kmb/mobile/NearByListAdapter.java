package com.seltevex.kmb.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fills the nearby ListView straight from the activity's routeList, one row per route map. Each
 * row shows "stopNo", a stop name chosen by locale, and, when a departureDataList entry has the
 * same route number and origin, that departure's time and origin, a clock icon, and a wheelchair
 * icon if flagged. Because every call reads the activity's lists, changes to them appear once the
 * list redraws.
 */
class NearByListAdapter extends BaseAdapter  {

    public HashMap getHashMap(int index) {
        return activity.routeList.get(index);
    }

    final NearByListActivity activity;

    NearByListAdapter(final NearByListActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return activity.routeList.size();
    }

    public Object getItem(int position) {
        return getHashMap(position);
    }

    /**
     * Every row reports id 0, so rows are told apart only by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.nearby_list_listitem, null);
        }

        final TextView busNoLabel = (TextView) convertView.findViewById(R.id.busNoLabel);
        final TextView stationLabel = (TextView) convertView.findViewById(R.id.stationLabel);
        final TextView directLabel = (TextView) convertView.findViewById(R.id.directLabel);
        final ImageView wheelchair = (ImageView) convertView.findViewById(R.id.wheelchair);
        final ImageView nearClock = (ImageView) convertView.findViewById(R.id.nearClock);

        final HashMap<String,String> map = activity.routeList.get(position);
        busNoLabel.setText(map.get("stopNo"));

        // Chinese in TW or HK shows "stopName", Chinese in CN shows "stopName_cn", and every other
        // locale shows "stopName_en".
        if (activity.countryCode.equals("TW") && activity.languageCode.equals("zh")) {
        	stationLabel.setText(map.get("stopName"));
        }else if (activity.countryCode.equals("HK") && activity.languageCode.equals("zh")) {
        	stationLabel.setText(map.get("stopName"));
        }else if (activity.countryCode.equals("CN") && activity.languageCode.equals("zh")) {
        	stationLabel.setText(map.get("stopName_cn"));
        }else {
        	stationLabel.setText(map.get("stopName_en"));
        }
        
        // A recycled convertView still shows the previous row's time and icons, so clear them
        // before matching.
        directLabel.setText(" ");
        wheelchair.setVisibility(View.INVISIBLE);
        nearClock.setVisibility(View.INVISIBLE);
        // A linear scan for each row: the first departure whose "route_no" equals the row's
        // "stopNo" and whose "origin" equals "origin_en" is used, and break ends the scan. A
        // departure missing a key throws. The exception is printed and the scan moves on, leaving
        // the cleared label and icons.
        for (int j = 0; j < activity.departureDataList.size(); j++) {
            try {
                final JSONObject departure = activity.departureDataList.get(j);
                final String routeno = departure.getString("route_no");

                final String mapstoppingName = map.get("stopNo");

                final String origin = departure.getString("origin");

                final String mapstoppingDest = map.get("origin_en");

                if (map.get("stopNo").equals(departure.getString("route_no")) && map.get("origin_en").equals(departure.getString("origin"))) {
                    final String originName;
                    // The origin name follows the same locale rule as the stop name above.
                    if (activity.countryCode.equals("TW") && activity.languageCode.equals("zh")) {
        			originName = map.get("origin");
                    }else if (activity.countryCode.equals("HK") && activity.languageCode.equals("zh")) {
                        originName = map.get("origin");
                    }else if (activity.countryCode.equals("CN") && activity.languageCode.equals("zh")) {
        			originName = map.get("origin_cn");
                    }else {
        			originName = map.get("origin_en");
                    }
                    // Characters 11 to 15 of "departdatetime" are taken as the time. For a value
                    // laid out as yyyy-MM-dd HH:mm:ss, that gives HH:mm. A shorter string throws
                    // before the label is set.
                    directLabel.setText(departure.getString("departdatetime").substring(11, 16)+activity.getResources().getString(R.string.from)+originName+activity.getResources().getString(R.string.departure));
                    nearClock.setVisibility(View.VISIBLE);
                    if (departure.getInt("wheelchair") == 1) {
                        wheelchair.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        wheelchair.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Writes the route's "bound" as the view tag on every bind, so a recycled view never keeps
        // another row's tag.
        convertView.setTag(map.get("bound"));
        return convertView;
    }
}
