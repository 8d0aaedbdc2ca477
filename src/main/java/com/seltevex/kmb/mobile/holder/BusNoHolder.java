/*
 * Caches the bus-number TextView (id interchnge_gallery_busNo) of one view; it is found on the
 * first getBusNoView call and reused after that.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class BusNoHolder {

    private View  view;

    private TextView busNoView;

    public BusNoHolder(View view) {
            this.view = view;
    }

    public TextView getBusNoView() {
            if(busNoView ==null)
            	busNoView  = (TextView) view.findViewById(R.id.interchnge_gallery_busNo);
            return busNoView ;
    }
}
