/*
 * Hosts a four-tab result screen in which each tab embeds a child activity's window into one
 * FrameLayout through the local activity manager. onCreate reads start and end coordinates from
 * the launching intent and opens the result list as tab 0. onClick swaps the container content
 * only when a different tab is tapped, then restyles all four buttons, icons and labels and
 * records a page view for tabs 1 to 3. currentTab holds the index of the tab on screen, so a
 * repeated tap on that tab does nothing.
 */
package com.seltevex.kmb.mobile.direct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.KmbActivityGroup;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.SingleShotImageView;

/**
 * Title: P2P結果主頁
 * 
 */
@SuppressWarnings("unused")
public class P2PResultActivityGroup extends KmbActivityGroup  implements OnClickListener{
	/**
	 * Holds only the decor view of the active tab's activity.
	 */
	private FrameLayout container = null;
    /**
     * 0 is the list, 1 the route map, 2 the timetable and 3 the notices; every branch of onClick
     * checks it first.
     */
    private int currentTab;
    /**
     * Read from the launching extras and passed on only to the map tab; each is null if its key is
     * absent.
     */
    double[] startLocation = null;
    double[] endLocation = null;

    /**
     * Numbered 5 to 8 after the layout ids, so the tab index is the number minus 5.
     */
    private ImageView tabIcon5,tabIcon6,tabIcon7,tabIcon8;
    private TextView tabLabel5, tabLabel6,tabLabel7, tabLabel8;    
    private SingleShotImageView tabButton5,tabButton6,tabButton7,tabButton8;    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_p2p_result_home_layout);
        
        //get parameter
        Bundle bundle = this.getIntent().getExtras();
        startLocation = bundle.getDoubleArray("startLocation");
        endLocation = bundle.getDoubleArray("endLocation");
        
        container = (FrameLayout)findViewById(R.id.containerBody);

		Intent intent = null;
        
        // The first tab receives all the launching extras, and only this first start sets
        // FLAG_ACTIVITY_CLEAR_TOP.
        intent = new Intent(this, ResultListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(this.getIntent().getExtras());
        // startActivity returns the child's Window, and its decor view becomes the container's
        // content under the id Module5.
        container.addView(getLocalActivityManager().startActivity("Module5", intent).getDecorView());
        currentTab = 0;
                
        tabLabel5 = (TextView) findViewById(R.id.btnModule5_t);
        tabLabel6 = (TextView) findViewById(R.id.btnModule6_t);
        tabLabel7 = (TextView) findViewById(R.id.btnModule7_t);
        tabLabel8 = (TextView) findViewById(R.id.btnModule8_t);
        
        tabIcon5 = (ImageView) findViewById(R.id.btnModule5_s);
        tabIcon6 = (ImageView) findViewById(R.id.btnModule6_s);
        tabIcon7 = (ImageView) findViewById(R.id.btnModule7_s);
        tabIcon8 = (ImageView) findViewById(R.id.btnModule8_s);
                
        tabButton5 = (SingleShotImageView) findViewById(R.id.btnModule5);
        tabButton6 = (SingleShotImageView) findViewById(R.id.btnModule6);
        tabButton7 = (SingleShotImageView) findViewById(R.id.btnModule7);
        tabButton8 = (SingleShotImageView) findViewById(R.id.btnModule8);
        
        tabButton5.setOnClickListener(this);
        tabButton6.setOnClickListener(this);
        tabButton7.setOnClickListener(this);
        tabButton8.setOnClickListener(this);
        
        // At start only the first tab's button and label are highlighted; the icons keep their
        // layout backgrounds until a tab is switched.
        tabButton5.setBackgroundResource(R.drawable.tab05_select);
        tabLabel5.setTextColor(getResources().getColor(R.color.app_blue));

    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		// Views are compared by identity with the four button fields, so any other view falls
		// through with no effect.
		if(v==tabButton5) {
			if( currentTab!=0 ) {
		        // Each branch clears the container before adding the new window, so only one tab's
		        // view is shown at a time.
		        container.removeAllViews();
				intent = new Intent(this, ResultListActivity.class);
		        intent.putExtras(this.getIntent().getExtras());
		        container.addView(getLocalActivityManager().startActivity("Module5", intent).getDecorView());
		        container.invalidate();
		        currentTab = 0;
		        
		        // Each branch sets all four buttons, icons and labels, so exactly one tab looks
		        // selected whichever tab was shown before.
		        tabButton5.setBackgroundResource(R.drawable.tab05_select);
		        tabButton6.setBackgroundResource(R.drawable.tab06);
		        tabButton7.setBackgroundResource(R.drawable.tab07);
		        tabButton8.setBackgroundResource(R.drawable.tab08);
		        
		        tabIcon5.setBackgroundResource(R.drawable.tab_icon_tab05_selected);
		        tabIcon6.setBackgroundResource(R.drawable.tab_icon_tab06);
		        tabIcon7.setBackgroundResource(R.drawable.tab_icon_tab07);
		        tabIcon8.setBackgroundResource(R.drawable.tab_icon_tab08);
		        
		        tabLabel5.setTextColor(getResources().getColor(R.color.app_blue));
		        tabLabel6.setTextColor(getResources().getColor(R.color.white));
		        tabLabel7.setTextColor(getResources().getColor(R.color.white));
		        tabLabel8.setTextColor(getResources().getColor(R.color.white));
			}
		}
		else if(v==tabButton6) {
			if( currentTab!=1 ) {
		        container.removeAllViews();
				intent = new Intent(this, RouteMapActivity.class);
				// The map tab gets a new bundle holding only the coordinates, each added only when
				// non-null. For example, if only startLocation arrived, the map receives just that
				// array.
				Bundle b = new Bundle();
				if(startLocation!=null) b.putDoubleArray("startLocation", startLocation);
				if(endLocation!=null) b.putDoubleArray("endLocation", endLocation); 
				intent.putExtras(b);
		        container.addView(getLocalActivityManager().startActivity("Module6", intent).getDecorView());
		        container.invalidate();
		        currentTab = 1;
		
		        tabButton5.setBackgroundResource(R.drawable.tab05);
		        tabButton6.setBackgroundResource(R.drawable.tab06_select);
		        tabButton7.setBackgroundResource(R.drawable.tab07);
		        tabButton8.setBackgroundResource(R.drawable.tab08);
				
		        tabIcon5.setBackgroundResource(R.drawable.tab_icon_tab05);
		        tabIcon6.setBackgroundResource(R.drawable.tab_icon_tab06_selected);
		        tabIcon7.setBackgroundResource(R.drawable.tab_icon_tab07);
		        tabIcon8.setBackgroundResource(R.drawable.tab_icon_tab08);
		        
		        tabLabel5.setTextColor(getResources().getColor(R.color.white));
		        tabLabel6.setTextColor(getResources().getColor(R.color.app_blue));
		        tabLabel7.setTextColor(getResources().getColor(R.color.white));
		        tabLabel8.setTextColor(getResources().getColor(R.color.white));
		        // Page views go through the static analytics object on MainHomeActivity; switching
		        // back to tab 0 records none.
		        MainHomeActivity.analytics.trackPageView("/巴士線地圖");
			}	    			
		}
		else if(v==tabButton7) {
			if( currentTab!=2 ) {
		        container.removeAllViews();
				// The timetable and notices tabs start with no extras.
				intent = new Intent(this, ResultTimeTableActivity.class);
		        container.addView(getLocalActivityManager().startActivity("Module7", intent).getDecorView());
		        container.invalidate();
		        currentTab = 2;
		        
		        tabButton5.setBackgroundResource(R.drawable.tab05);
		        tabButton6.setBackgroundResource(R.drawable.tab06);
		        tabButton7.setBackgroundResource(R.drawable.tab07_select);
		        tabButton8.setBackgroundResource(R.drawable.tab08);
		        
		        tabIcon5.setBackgroundResource(R.drawable.tab_icon_tab05);
		        tabIcon6.setBackgroundResource(R.drawable.tab_icon_tab06);
		        tabIcon7.setBackgroundResource(R.drawable.tab_icon_tab07_selected);
		        tabIcon8.setBackgroundResource(R.drawable.tab_icon_tab08);
		        
		        tabLabel5.setTextColor(getResources().getColor(R.color.white));
		        tabLabel6.setTextColor(getResources().getColor(R.color.white));
		        tabLabel7.setTextColor(getResources().getColor(R.color.app_blue));
		        tabLabel8.setTextColor(getResources().getColor(R.color.white));
		        
		        MainHomeActivity.analytics.trackPageView("/時間表");
			}				
		}
		else if(v==tabButton8) {
			if( currentTab!=3 ) {
		        container.removeAllViews();
				intent = new Intent(this, ResultNoticesActivity.class);
		        container.addView(getLocalActivityManager().startActivity("Module8", intent).getDecorView());
		        container.invalidate();
		        currentTab = 3;
		        
		        tabButton5.setBackgroundResource(R.drawable.tab05);
		        tabButton6.setBackgroundResource(R.drawable.tab06);
		        tabButton7.setBackgroundResource(R.drawable.tab07);
		        tabButton8.setBackgroundResource(R.drawable.tab08_select);
		        	        
		        tabIcon5.setBackgroundResource(R.drawable.tab_icon_tab05);
		        tabIcon6.setBackgroundResource(R.drawable.tab_icon_tab06);
		        tabIcon7.setBackgroundResource(R.drawable.tab_icon_tab07);
		        tabIcon8.setBackgroundResource(R.drawable.tab_icon_tab08_selected);
		        
		        tabLabel5.setTextColor(getResources().getColor(R.color.white));
		        tabLabel6.setTextColor(getResources().getColor(R.color.white));
		        tabLabel7.setTextColor(getResources().getColor(R.color.white));
		        tabLabel8.setTextColor(getResources().getColor(R.color.app_blue));
		        
		        MainHomeActivity.analytics.trackPageView("/乘客資訊");
			}
		}
		
	}
        
    @Override
    public void onDestroy() {
    	// Clears the references to the container and buttons before the parent teardown; the
    	// labels and icons are left as they are.
    	container = null;
    	
        tabButton5 = null;
        tabButton6 = null;
        tabButton7 = null;
        tabButton8 = null;
    	
    	super.onDestroy();
    	System.gc();
    }
}
