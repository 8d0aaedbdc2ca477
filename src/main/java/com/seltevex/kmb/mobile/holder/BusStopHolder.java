/*
 * Holds one bus-stop row view and finds its stop label, via label, price label and two icons by
 * id. Each is cached on first use, so later calls skip the search. A missing id leaves its field
 * null, so that getter searches again each time.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class BusStopHolder {

    private View  view;

    private TextView busStopLabel;

    private TextView busStopViaLabel;

    private TextView busPriceLabel;

    private ImageView specialIcon;

    private ImageView iconView;

    public BusStopHolder(View view) {
            this.view = view;
    }

    public TextView getBusStopLabel() {
            if(busStopLabel==null)
            	busStopLabel= (TextView) view.findViewById(R.id.busStopLabel);
            return busStopLabel;
    }

    public TextView getBusStopViaLabel() {
            if(busStopViaLabel==null)
            	busStopViaLabel= (TextView) view.findViewById(R.id.busStopViaLabel);
            return busStopViaLabel;
    }

    public TextView getBusPriceLabel() {
            if(busPriceLabel==null)
            	busPriceLabel= (TextView) view.findViewById(R.id.busPriceLabel);
            return busPriceLabel;
    }

    public ImageView getSpecialIcon() {
            if(specialIcon==null)
            	specialIcon= (ImageView) view.findViewById(R.id.specialIcon);
            return specialIcon;
    }

    /**
     * Looks up the generic id imageView1; if the layout gives that element another id, this
     * returns null.
     */
    public ImageView getIconView() {
            if(iconView==null)
            	iconView= (ImageView) view.findViewById(R.id.imageView1);
            return iconView;
    }


}
