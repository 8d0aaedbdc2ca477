/*
 * Adapts the activity's JSON history array to a list shown newest first, so list row 0 maps to the
 * last array entry. Each row shows the bus number and the locale's destination and stop names. In
 * edit mode the row shows a sized delete button; otherwise it shows the clock and pin icons taken
 * from the "on" and "top" flags. Edit mode is read from the Boolean tag on activity.editButton on
 * every getView call, so the list has to be redrawn for rows to switch modes. Delete buttons carry
 * the array index rather than the row number.
 */
package com.seltevex.kmb.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class HistoryListAdapter extends BaseAdapter {

    final GetOffHistoryActivity activity;

    HistoryListAdapter(GetOffHistoryActivity activity) {
        this.activity = activity;
    }

    // The list shows the history newest first
    public JSONObject getHistoryItem(int location) {
        JSONObject item;
        try {
            // Example: with 5 entries, location 0 reads index 4 and location 4 reads index 0. A
            // location outside the array logs the JSONException and returns null.
            item = (JSONObject) activity.history.get(activity.history.length() - 1 - location);
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    @Override
    public int getCount() {
        return activity.history.length();
    }

    @Override
    public Object getItem(int location) {
        return getHistoryItem(location);
    }

    @Override
    public long getItemId(int location) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {

        View v = convertView;
        // Recycled rows keep their earlier state, which is why visibility and the delete button's
        // size are set on both branches below.
        if (v == null)
            v = activity.getLayoutInflater().inflate(R.layout.getoff_history_list_listitem, null);

        // This uses the same reversal as getHistoryItem; the resulting array index, not the row,
        // is stored on the delete button.
        int position = activity.history.length() - 1 - location;

        TextView busNoLabel = (TextView) v.findViewById(R.id.busNoLabel);
        TextView stationLabel = (TextView) v.findViewById(R.id.stationLabel);
        TextView directLabel = (TextView) v.findViewById(R.id.directLabel);
        ImageView clockIconView = (ImageView) v.findViewById(R.id.clockIconView);
        ImageView pinIconview = (ImageView) v.findViewById(R.id.pinIconView);

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
        imageView.setVisibility(View.INVISIBLE);

        Button deleteBtn = (Button) v.findViewById(R.id.deleteBtn);
        deleteBtn.setTag(position);
        // A new listener is attached on each bind; it only forwards the tagged button to the
        // activity.
        deleteBtn.setOnClickListener(new DeleteButtonClickListener(this));

        try {
            JSONObject item = (JSONObject) activity.history.get(position);
            busNoLabel.setText(item.getString("BusNo"));
            // activity.editButton must carry a Boolean tag here; the catch below handles only
            // JSONException.
            if ((Boolean) activity.editButton.getTag()) { // Edit mode
                clockIconView.setVisibility(View.INVISIBLE);
                pinIconview.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                
                // In edit mode the delete button takes its natural size.
                LayoutParams params = deleteBtn.getLayoutParams();
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.WRAP_CONTENT;
                deleteBtn.setLayoutParams(params);
            } else {
                // Width and height of 0 hide the delete button outside edit mode while it stays in
                // the layout.
                LayoutParams params = deleteBtn.getLayoutParams();
                params.width = 0;
                params.height = 0;
                deleteBtn.setLayoutParams(params);
                imageView.setVisibility(View.INVISIBLE);
                // getBoolean throws if "on" or "top" is missing, which skips setting the name
                // labels below for this row.
                if (item.getBoolean("on")) {
                    clockIconView.setVisibility(View.VISIBLE);
                } else {
                    clockIconView.setVisibility(View.INVISIBLE);
                }
                if (item.getBoolean("top")) {
                    pinIconview.setVisibility(View.VISIBLE);
                } else {
                    pinIconview.setVisibility(View.INVISIBLE);
                }
                
            }
            // The locale picks the name keys: zh-TW and zh-HK both use the CHI keys, zh-CN uses
            // the CN keys, and any other locale uses the plain keys.
            String countryCode = activity.getResources().getConfiguration().locale.getCountry();
            String language = activity.getResources().getConfiguration().locale.getLanguage();

            if (countryCode.equals("TW") && language.equals("zh")) {
                stationLabel.setText(item.getString("GoToNameCHI"));
                directLabel.setText(item.getString("StopNameCHI"));
            } else if (countryCode.equals("HK") && language.equals("zh")) {
                stationLabel.setText(item.getString("GoToNameCHI"));
                directLabel.setText(item.getString("StopNameCHI"));
            } else if (countryCode.equals("CN") && language.equals("zh")) {
                stationLabel.setText(item.getString("GoToNameCN"));
                directLabel.setText(item.getString("StopNameCN"));
            } else {
                stationLabel.setText(item.getString("GoToName"));
                directLabel.setText(item.getString("StopName"));
            }
        } catch (JSONException e) {
            // A missing key stops binding at that point, so labels not yet set keep whatever a
            // recycled view showed before.
            e.printStackTrace();
        }
        
        return v;
    }
}
