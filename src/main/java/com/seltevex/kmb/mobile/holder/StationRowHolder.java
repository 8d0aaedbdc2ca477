/*
 * Holds a station row view and finds its name and sequence labels, its bus-stop icon and two alert
 * icons, caching each reference after the first getter call. A missing id gives null, which is not
 * cached, so that getter repeats the search on each call.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class StationRowHolder {

    /**
     * The root that all lookups search; it is fixed for the holder's life.
     */
    private View  view;

    private TextView stationNameLabel;

    private TextView busSeqLabel;

    // icon
    private ImageView busStopIcon;

    private ImageView alertGetoffIcon;

    private ImageView alertBusIcon;

    public StationRowHolder(View view) {
            this.view = view;
    }

    public TextView getStationNameLabel() {
            if(stationNameLabel==null)
            	stationNameLabel= (TextView) view.findViewById(R.id.stationNameLabel);
            return stationNameLabel;
    }

    public TextView getBusSeqLabel() {
            if(busSeqLabel==null)
            	busSeqLabel= (TextView) view.findViewById(R.id.busSeqLabel);
            return busSeqLabel;
    }

    public ImageView getBusStopIcon() {
            if(busStopIcon==null)
            	busStopIcon= (ImageView) view.findViewById(R.id.busStopIcon);
            return busStopIcon;
    }

    /**
     * The two alert icons use ids alert_getoff_ImageView and alert_bus_ImageView. Each getter
     * casts to ImageView, so another widget type under that id throws ClassCastException.
     */
    public ImageView getAlertGetoffIcon() {
            if(alertGetoffIcon==null)
            	alertGetoffIcon= (ImageView) view.findViewById(R.id.alert_getoff_ImageView);
            return alertGetoffIcon;
    }

    public ImageView getAlertBusIcon() {
            if(alertBusIcon==null)
            	alertBusIcon= (ImageView) view.findViewById(R.id.alert_bus_ImageView);
            return alertBusIcon;
    }


}
