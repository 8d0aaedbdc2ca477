/*
 * Binds a list of stop maps to list rows, showing each stop's name from a map key chosen by the
 * device locale. The constructor reads the locale's country and language once, and getView
 * compares every row against those stored values. Rows are recycled through an AreaNameHolder kept
 * in each view's tag. setStops only replaces the list reference and does not notify the list view
 * itself.
 */
package com.seltevex.kmb.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.holder.AreaNameHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaSelectAdapter extends BaseAdapter {
    private ArrayList stops;
    private Activity activity;
    String country;
    String language;
    
    public AreaSelectAdapter (Activity activity, ArrayList stops) {
        this.stops = stops;
        this.activity = activity;
        
        // The locale is read once here, so a later locale change only takes effect when a new
        // adapter is built.
        this.country = activity.getResources().getConfiguration().locale.getCountry();
        this.language = activity.getResources().getConfiguration().locale.getLanguage();
    }

    public void setStops(ArrayList stopList) {
        this.stops = stopList;
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public Object getItem(int position) {
        return stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AreaNameHolder holder;
        
        // A row is inflated and given a holder only when no recycled view is offered; a recycled
        // view brings its holder back through the tag.
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.area_select_listitem, null);
            holder = new AreaNameHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (AreaNameHolder) rowView.getTag();
        }
               
        // Each element must be a HashMap with String values. zh-TW and zh-HK read stop_name_chi,
        // zh-CN reads stop_name_cn, and anything else (for example en-HK) reads stop_name. A
        // missing key gives null.
        HashMap stop = (HashMap) getItem(position);
        String display = "";
        
        if (country.equals("TW") && language.equals("zh")) {
        	display = (String)stop.get("stop_name_chi");
        } else if (country.equals("HK") && language.equals("zh")) {
        	display = (String)stop.get("stop_name_chi");
        } else if (country.equals("CN") && language.equals("zh")) {
            display = (String)stop.get("stop_name_cn");
        } else {
        	display = (String)stop.get("stop_name");
        }
        
        holder.getAreaNameView().setText(display);
        
        return rowView;
    }
    
}
