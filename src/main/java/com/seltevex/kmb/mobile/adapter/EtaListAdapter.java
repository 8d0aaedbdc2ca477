/*
 * Shows an array of arrival-time strings as list rows, building a new row view on every call. The
 * length of the text array sets the row count, and the matching flagMatrix row decides whether the
 * second image is shown.
 */
package com.seltevex.kmb.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

import org.json.JSONArray;

public class EtaListAdapter extends BaseAdapter {
    private String[] etaTexts;
    private Boolean[] flags;
    private Boolean[][] flagMatrix;
    private Activity activity;
    private JSONArray json;

    public EtaListAdapter(Activity activity, String[] texts, Boolean[] rowFlags, Boolean[][] rowFlagMatrix, JSONArray jsonData) {
        this.etaTexts = texts;
        this.flags = rowFlags;
        this.flagMatrix = rowFlagMatrix;
        this.activity = activity;
        this.json = jsonData; 
    }
    
    public String getText(int position) {
        return etaTexts[position];
    }

    @Override
    public int getCount() {
        return etaTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return getText(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a fresh row.
        final View rowView = activity.getLayoutInflater().inflate(R.layout.eta_listitem, null);
        TextView screenText = (TextView) rowView.findViewById(R.id.textView1);
        ImageView imageView_ac = (ImageView) rowView.findViewById(R.id.imageView1);
        ImageView imageView_handi = (ImageView) rowView.findViewById(R.id.imageView2);
        LinearLayout bottomline = (LinearLayout) rowView.findViewById(R.id.bottomline);
        
        // A blank or single-space text hides the bottom line; INVISIBLE still keeps its space in
        // the layout.
        if(etaTexts[position].equals(" ")||etaTexts[position].equals("")){
        	bottomline.setVisibility(View.INVISIBLE);
        }
        screenText.setTextColor(activity.getResources().getColor(R.color.gray));   
        // flagMatrix needs an entry for every position with at least two non-null values, because
        // index 1 is unboxed here to toggle the second image.
        if(flagMatrix[position][1]) imageView_handi.setVisibility(View.VISIBLE);
        
        // Falls back to a single space if reading the text fails.
        String text = " ";
        try{
        	text = etaTexts[position];
        }catch(Exception e){

        }
        screenText.setText(text);   
        
        return rowView;
    }	
}
