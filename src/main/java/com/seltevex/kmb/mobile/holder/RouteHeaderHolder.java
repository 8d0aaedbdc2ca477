/*
 * Holds a route header view and finds its bus-number and station labels and its airport, race,
 * special and overnight icons, caching each on first lookup. Every getter searches only the view
 * given at construction. A missing id returns null and is looked up again the next time.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class RouteHeaderHolder {

    /**
     * The root for every lookup; it is never replaced, so one holder serves one header.
     */
    private View  view;

    private TextView busNoLabel;

    private TextView stationLabel;

    // icon
    private ImageView airPortIcon;

    private ImageView raceIcon;

    private ImageView specialIcon;

    private ImageView overnightIcon;

    public RouteHeaderHolder(View view) {
            this.view = view;
    }

    public TextView getBusNoLabel() {
            if(busNoLabel==null)
            	busNoLabel= (TextView) view.findViewById(R.id.busNoLabel);
            return busNoLabel;
    }

    public TextView getStationLabel() {
            if(stationLabel==null)
            	stationLabel= (TextView) view.findViewById(R.id.stationLabel);
            return stationLabel;
    }

    /**
     * Getters only return the widgets; showing or hiding the icons is left to callers.
     */
    public ImageView getAirPortIcon() {
            if(airPortIcon==null)
            	airPortIcon= (ImageView) view.findViewById(R.id.airPortIcon);
            return airPortIcon;
    }

    public ImageView getRaceIcon() {
            if(raceIcon==null)
            	raceIcon= (ImageView) view.findViewById(R.id.raceIcon);
            return raceIcon;
    }

    public ImageView getSpecialIcon() {
            if(specialIcon==null)
            	specialIcon= (ImageView) view.findViewById(R.id.specialIcon);
            return specialIcon;
    }

    public ImageView getOvernightIcon() {
            if(overnightIcon==null)
            	overnightIcon= (ImageView) view.findViewById(R.id.overnightIcon);
            return overnightIcon;
    }

}
