/*
 * Holds one arrival row view and hands out its child widgets. Each one is found by id on its
 * getter's first call and cached in a field after that, so a reused row skips repeated view-tree
 * searches. An id missing from the layout yields null, which is not cached, so that getter
 * searches again on each call. Getters cast to the declared widget type, so an element of another
 * type under that id throws ClassCastException on first access.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class ArrivalRowHolder {

    /**
     * The root that every lookup searches; it is fixed at construction, so the holder stays tied
     * to that one row.
     */
    private View  view;

    /**
     * Set and read by callers; no method here uses it.
     */
    public int position;

    private TextView stationNameLabel;

    private TextView busPriceLabel;

    // icon
    private ImageView downlineIcon;
    /**
     * An explicit null and the default null behave the same: the first getter call fills either
     * kind of field.
     */
    private RelativeLayout relativeLayoutRli = null;

    private ImageView lineIcon = null;

    private ImageView stationIcon;

    private Button bellButton;

    private ImageView busArrowIcon;
    
    private ImageView busArrowYellowIcon = null;

    private Button arrowButton;

    // ETA text
    private TextView etaTextLabel;

    private TextView etaMinuteLabel;

    private LinearLayout etaLayout = null;

    public ArrivalRowHolder(View view) {
            this.view = view;
    }

    public TextView getStationNameLabel() {
            if(stationNameLabel==null)
            	stationNameLabel= (TextView) view.findViewById(R.id.stationNameLabel);
            return stationNameLabel;
    }
    
    public RelativeLayout getRelativeLayoutRli() {
    	if(relativeLayoutRli == null)
    		relativeLayoutRli = (RelativeLayout) view.findViewById(R.id.relativeLayout_RLI);
    	return relativeLayoutRli;
    }

    public TextView getBusPriceLabel() {
            if(busPriceLabel==null)
            	busPriceLabel= (TextView) view.findViewById(R.id.busPriceLabel);
            return busPriceLabel;
    }

    public ImageView getDownlineIcon() { //downline
            if(downlineIcon==null)
            	downlineIcon= (ImageView) view.findViewById(R.id.downline);
            return downlineIcon;
    }
    
    public ImageView getLineIcon(){ //line
    	if (lineIcon == null)
    		lineIcon = (ImageView) view.findViewById(R.id.line);
    	return lineIcon;
    }

    public ImageView getStationIcon() { //stationIcon
            if(stationIcon==null)
            	stationIcon= (ImageView) view.findViewById(R.id.stationIcon);
            return stationIcon;
    }

    /**
     * Only looks the button up; nothing here attaches a click listener.
     */
    public Button getBellButton() { //bell
            if(bellButton==null)
            	bellButton= (Button) view.findViewById(R.id.bellBtn);
            return bellButton;
    }

    public ImageView getBusArrowIcon() {//busArrow
            if(busArrowIcon==null)
            	busArrowIcon= (ImageView) view.findViewById(R.id.busArrow);
            return busArrowIcon;
    }
    
    public ImageView getBusArrowYellowIcon(){ //busArrowYellow
    	if (busArrowYellowIcon == null)
    		busArrowYellowIcon = (ImageView) view.findViewById(R.id.busArrowYellow);
    	return busArrowYellowIcon;
    }

    public Button getArrowButton() { //arrow
            if(arrowButton==null)
            	arrowButton= (Button) view.findViewById(R.id.arrow);
            return arrowButton;
    }

    /**
     * The ETA text, the minute label and the etatext_ly layout are cached separately, each from
     * its own id lookup.
     */
    public TextView getEtaTextLabel() { //etaText
            if(etaTextLabel==null)
            	etaTextLabel= (TextView) view.findViewById(R.id.etatext);
            return etaTextLabel;
    }

    public TextView getEtaMinuteLabel() { //etaMinute
            if(etaMinuteLabel==null)
            	etaMinuteLabel= (TextView) view.findViewById(R.id.e_min);
            return etaMinuteLabel;
    }
    
    public LinearLayout getEtaLayout(){
    	if (etaLayout == null)
    		etaLayout = (LinearLayout) view.findViewById(R.id.etatext_ly);
    	return etaLayout;
    }


}
