/*
 * Moves the route map's camera in response to a follow toggle. When the toggle is on, it turns on
 * the my-location layer and zooms to the current fix. When it is off, it turns the layer off and
 * returns to the wide view of the route centre.
 */
package com.seltevex.kmb.mobile.direct;

import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class MapFollowToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final RouteMapActivity owner;

    MapFollowToggleListener(RouteMapActivity instance) {
        this.owner = instance;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if( isChecked ){
            owner.map.setMyLocationEnabled(true);
            // With no location fix yet, only the layer is enabled and the camera stays where it
            // is. Zoom 16 shows street detail, while 11 frames owner.center.
            if(owner.map.getMyLocation()!=null){
                LatLng myLatLng = new LatLng(owner.map.getMyLocation().getLatitude(),
                        owner.map.getMyLocation().getLongitude());
                
                owner.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        myLatLng,
                        16));
                
            }
        }else{
            owner.map.setMyLocationEnabled(false);
            
            owner.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    owner.center, 11));
        }
    }
}
