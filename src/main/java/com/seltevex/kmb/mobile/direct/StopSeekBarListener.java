/*
 * Lets a seek bar step through the route's stops on the map. Position 0 shows the destination text
 * and the wide view of owner.center. Each other position shows one stop's name in the locale's
 * script and zooms to that stop.
 */
package com.seltevex.kmb.mobile.direct;

import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

class StopSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final RouteMapActivity    owner;

    StopSeekBarListener( RouteMapActivity instance ){
        this.owner = instance;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){

        // Progress n maps to stops index n-1. For example, progress 3 shows the stop at index 2,
        // labelled "3 " followed by its name. This also runs for programmatic changes, since
        // fromUser is not checked.
        if( progress != 0 ){
            HashMap map = (HashMap) owner.stops.get( progress - 1 );

            String text = "";

            // zh-TW and zh-HK show stationName, zh-CN shows stationName_cn, and any other locale
            // shows stationName_en.
            if( owner.country.equals( "TW" ) && owner.language.equals( "zh" ) ){
                // chinese
                text = (String) map.get( "stationName" );
            }
            else if( owner.country.equals( "HK" ) && owner.language.equals( "zh" ) ){
                // chinese
                text = (String) map.get( "stationName" );
            }
            else if( owner.country.equals( "CN" ) && owner.language.equals( "zh" ) ){
                // chinese
                text = (String) map.get( "stationName_cn" );
            }
            else{
                // english
                text = (String) map.get( "stationName_en" );
            }

            owner.stopNameView.setText( (progress + " " + text) );
            
            // latitude and longitude must be Double values; another type throws
            // ClassCastException.
            LatLng stopLatLng = new LatLng( (Double) map.get( "latitude" ),(Double) map.get( "longitude" ));
            
            owner.map.animateCamera( CameraUpdateFactory.newLatLngZoom( stopLatLng, 16 ));
        }
        else{
            owner.stopNameView.setText( owner.destinationText );
            owner.map.animateCamera( CameraUpdateFactory.newLatLngZoom( owner.center, 11 ));
        }

    }

    /**
     * Touch start and stop need no action, because every move is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar){

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){

    }

}
