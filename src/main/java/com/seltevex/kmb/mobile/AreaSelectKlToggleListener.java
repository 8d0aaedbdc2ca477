package com.seltevex.kmb.mobile;

import android.view.View;

/**
 * Flips the activity's areaMode flag on a click and lets the activity recompute its displayed
 * columns. It then repaints the paired area and landmark buttons of the kl, hk and nt panels to
 * match, and finally refreshes the current list.
 */
class AreaSelectKlToggleListener implements View.OnClickListener {
	final AreaSelectActivity activity;
	
	AreaSelectKlToggleListener(final AreaSelectActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// chooseDisplayColumns and refreshCurrentList both run after this flip, so both see the
		// new mode.
		activity.areaMode = !activity.areaMode;
		
		activity.chooseDisplayColumns();
		
		// In area mode, the left button of every pair gets the selected area background and the
		// right one the unselected landmark background; the else branch swaps both.
		if (activity.areaMode) {
            activity.klBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            activity.klBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
            
            activity.hkBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            activity.hkBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
            
            activity.ntBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            activity.ntBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
            
		}else {
            activity.klBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            activity.klBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
            
            activity.hkBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            activity.hkBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
            
            activity.ntBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            activity.ntBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
		}

		// Runs last, after the flag and all six button backgrounds are set.
		activity.refreshCurrentList();
	}

}
