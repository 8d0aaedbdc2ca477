/*
 * Handles a tap in klList in the same way as the other district lists. The tapped cursor row gives
 * the area id in both modes. In area mode it also gives the localized district and area names
 * directly. In stop mode it gives the stop name and the subarea code, and a kmb_districtfile
 * lookup by the row's district code supplies the district name. Locale picks _chi for zh in TW or
 * HK, _cn for zh in CN and the plain column otherwise. An analytics event records the choice, and
 * the extras go back on launchIntent.
 */
package com.seltevex.kmb.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Handles a tap in klList and returns the chosen area, or stop when not in area mode, to the
 * caller, with type as the result code, then finishes.
 */
class AreaSelectKlListClickListener implements AdapterView.OnItemClickListener {
    final AreaSelectActivity activity;

    AreaSelectKlListClickListener(AreaSelectActivity activity) { this.activity=activity; }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            final View view, int position, long id) {

        String district=null,area=null,search_term=null, stopCode=null;
        ListAdapter listadapter = activity.klList.getAdapter();
        // The list adapter must return a Cursor as its item; it is moved to the tapped position
        // before any column is read.
        Cursor row = (Cursor) listadapter.getItem(position);
        row.moveToPosition(position);
        // Read up front so the id is returned whatever the mode.
        String area_id = row.getString(row.getColumnIndex("area"));

        if (activity.areaMode) {
            // The locale checks run in order, so TW and HK both end on the _chi columns and only
            // CN reaches _cn.
            if (activity.country.equals("TW") && activity.language.equals("zh")) {
                district = row.getString(row.getColumnIndex("district_name_chi"));
                area = row.getString(row.getColumnIndex("area_name_chi"));
            } else if (activity.country.equals("HK") && activity.language.equals("zh")) {
                district = row.getString(row.getColumnIndex("district_name_chi"));
                area = row.getString(row.getColumnIndex("area_name_chi"));
            } else if (activity.country.equals("CN") && activity.language.equals("zh")) {
                district = row.getString(row.getColumnIndex("district_name_cn"));
                area = row.getString(row.getColumnIndex("area_name_cn"));
            } else {
                district = row.getString(row.getColumnIndex("district_name"));
                area = row.getString(row.getColumnIndex("area_name"));
            }
            // Area mode logs the localized area name with a value of -1.
            MainHomeActivity.analytics.trackEvent("選擇目的地","細區",area,-1);
        }else{
            search_term = row.getString(row.getColumnIndex("stop_name"));
            // The subarea column supplies the stop code in stop mode.
            stopCode = row.getString(row.getColumnIndex("subarea"));
            // Doubling single quotes keeps the district code inside the SQL literal; a null code
            // becomes the text null through String.valueOf.
            String sql = "SELECT district_name_chi ,district_name,district_name_cn FROM kmb_districtfile WHERE district_code = '"+String.valueOf(row.getString(row.getColumnIndex("district"))).replace("'", "''")+"'";
            Cursor districtCursor = activity.areaDatabase.rawQuery(sql);

            // If the query returns null or no row, both district and area stay null and are sent
            // as null.
            if(districtCursor != null) {
                if (!districtCursor.moveToFirst()) {
                } else if (activity.country.equals("TW") && activity.language.equals("zh")) {
                    district = districtCursor.getString(districtCursor.getColumnIndex("district_name_chi"));
                    // The district comes from the lookup, while area takes the row's localized
                    // stop name.
                    area = row.getString(row.getColumnIndex("stop_name_chi"));
                } else if (activity.country.equals("HK") && activity.language.equals("zh")) {
                    district = districtCursor.getString(districtCursor.getColumnIndex("district_name_chi"));
                    area = row.getString(row.getColumnIndex("stop_name_chi"));
                } else if (activity.country.equals("CN") && activity.language.equals("zh")) {
                    district = districtCursor.getString(districtCursor.getColumnIndex("district_name_cn"));
                    area = row.getString(row.getColumnIndex("stop_name_cn"));
                } else {
                    district = districtCursor.getString(districtCursor.getColumnIndex("district_name"));
                    area = row.getString(row.getColumnIndex("stop_name"));
                }
                districtCursor.close();
            }
            // Logged even if area is null after a failed lookup.
            MainHomeActivity.analytics.trackEvent("選擇目的地", "地標", area, -1);
        }
        Bundle extras = new Bundle();
        extras.putString("district", district);
        extras.putString("area",area);
        extras.putString("id",area_id);
        // These two keys are added only when set, so in area mode they are absent from the extras
        // rather than put as null.
        if(search_term != null){
            extras.putString("searchArea",search_term);
        }
        if(stopCode != null){
            extras.putString("stop_code",stopCode);
        }
        activity.launchIntent.putExtras(extras);
        // activity.type serves as the result code for the caller.
        activity.setResult(activity.type,activity.launchIntent);
        activity.finish();
        if(activity.type==0) {
        }
    }
}
