/*
 * Opens the route result screen for a tapped search result. It passes the route number, bound and
 * any known start and end points. It also sets the shared RouteSelection state before the new
 * screen starts.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.seltevex.kmb.mobile.engine.RouteSelection;

import java.util.HashMap;

class SearchResultClickListener implements AdapterView.OnItemClickListener 
{
	final SearchResultActivity owner;
	

  SearchResultClickListener(SearchResultActivity instance) {
    this.owner = instance;
	}

	@Override
  public void onItemClick(AdapterView parent, View v, int position, long id) 
  {

  HashMap route = (HashMap) owner.results.get(position);
    
    Intent intent = new Intent();
    
    intent.setClass(owner,  P2PResultActivityGroup.class);
    Bundle bundle = new Bundle();
    bundle.putString(  "routeno"  ,  (String) route.get("route_no") );
    bundle.putString(  "bound"    ,  (String) route.get("bound")    );
    
    if( owner.startLocation != null ){
    	// Coordinates are stored as {longitude, latitude}, longitude first.
    	bundle.putDoubleArray(  "startLocation"  ,  new double[]{owner.startLocation.getLongitude(),owner.startLocation.getLatitude()}  );
    } else if( owner.startLatE6 != 0 || owner.startLngE6 != 0 ){
    	// Falls back to the integer E6 fields: startLatE6 22300000 becomes 22.3. When both fields
    	// are 0, no start point is put in the bundle.
    	bundle.putDoubleArray(  "startLocation"  ,  new double[]{owner.startLngE6/1e6, owner.startLatE6/1e6}  );
    }
    
    if( owner.endLocation != null ){
    	bundle.putDoubleArray(  "endLocation"  ,  new double[]{owner.endLocation.getLongitude(), owner.endLocation.getLatitude()}  );
    } else if( owner.endLatE6 != 0 || owner.endLngE6 != 0 ){
    	// The end point uses the same E6 rule, and its key is left out when both fields are 0.
    	bundle.putDoubleArray(  "endLocation"  ,  new double[]{owner.endLngE6/1e6, owner.endLatE6/1e6}  );
    }
    
    intent.putExtras(bundle);
    
    RouteSelection.routeNo = (String) route.get("route_no");
    RouteSelection.bound = (String) route.get("bound");
    // refresh runs after routeNo and bound are set and before the activity starts, so it sees the
    // tapped route.
    RouteSelection.refresh();
    // The route screens mark and list the stops in the two picked areas.
    RouteSelection.startArea = RouteSelection.START_AREA;
    RouteSelection.endArea = RouteSelection.END_AREA;
    
    owner.startActivity(intent);

}
  
}
