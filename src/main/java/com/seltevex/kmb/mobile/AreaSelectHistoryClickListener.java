/*
 * Handles a tap on a search history row and returns the chosen area to the caller. It reads the
 * tapped row as a map of column names to strings and looks up its area code in kmb_areafile joined
 * with kmb_districtfile to get the district names. It then picks the district and stop name for
 * the current country and language. These go into launchIntent with the area id, the plain
 * stop_name and the stop code, and the activity finishes with type as its result code.
 */
package com.seltevex.kmb.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.HashMap;

class AreaSelectHistoryClickListener implements AdapterView.OnItemClickListener {
    final AreaSelectActivity activity;

    AreaSelectHistoryClickListener(AreaSelectActivity activity) { this.activity=activity; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String districtName, areaName;

        ListAdapter listadapter = activity.searchList.getAdapter();
        @SuppressWarnings("unchecked")
        HashMap<String,String> row = (HashMap<String,String>) listadapter.getItem(position);

        // Doubling each single quote keeps the area value inside one SQL string literal, so O'X
        // becomes O''X; String.valueOf turns a missing area key into the text null instead of
        // throwing.
        String squery = "SELECT area_name,area_name_chi,area_name_cn,district_name,district_name_chi,district_name_cn FROM kmb_areafile INNER JOIN kmb_districtfile ON district_code = belonging_district WHERE area = '"+String.valueOf(row.get("area")).replace("'", "''")+"'";
        Log.v("SQL",squery);
        Cursor c = activity.areaDatabase.rawQuery(squery);
        // When rawQuery gives null, nothing is put on the intent, no result is set and the
        // activity stays open.
        if(c!=null) {
            c.moveToFirst();

            // The district name comes from the query and the area name from the history row; zh in
            // TW or HK both use the _chi columns, zh in CN uses _cn, and every other locale uses
            // the plain columns.
            if(activity.country.equals("TW")&& activity.language.equals("zh")){
                districtName = c.getString(c.getColumnIndex("district_name_chi"));
                areaName = row.get("stop_name_chi");
            }else if(activity.country.equals("HK")&&activity.language.equals("zh")){
                districtName = c.getString(c.getColumnIndex("district_name_chi"));
                areaName = row.get("stop_name_chi");
            }else if(activity.country.equals("CN")&&activity.language.equals("zh")){
                districtName = c.getString(c.getColumnIndex("district_name_cn"));
                areaName = row.get("stop_name_cn");
            }else{
                districtName = c.getString(c.getColumnIndex("district_name"));
                areaName = row.get("stop_name");
            }
            c.close();

            Bundle extras = new Bundle();
            extras.putString("district",districtName);
            extras.putString("area",areaName);
            extras.putString("id", (String) row.get("area"));
            // searchArea always carries the plain stop_name, whatever the locale chose for area.
            extras.putString("searchArea", (String) row.get("stop_name"));
            extras.putString("stop_code",row.get("stop_code"));

            activity.launchIntent.putExtras(extras);
            activity.setResult(activity.type, activity.launchIntent);
            activity.finish();
            if (activity.type == 0) {
            }
        }
    }
}
