/*
 * Switches the area-select screen between area mode and landmark mode on each tap, then restyles
 * the six bottom buttons and reloads the list. It reads and writes the activity's areaMode flag
 * and button fields directly, so it must be built with the activity that owns those views. The
 * flag is flipped first because chooseDisplayColumns and the image choice below both read the new
 * value.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class AreaSelectHkToggleListener implements View.OnClickListener {

    AreaSelectHkToggleListener(AreaSelectActivity activity) {
        this.activity = activity;
    }

    final AreaSelectActivity activity;

    @Override
    public void onClick(View view) {
        activity.areaMode = !activity.areaMode;

        activity.chooseDisplayColumns();

        // True means area mode: every left button gets the selected area image and every right
        // button the unselected landmark image, and false swaps both.
        if (activity.areaMode) {
            activity.klBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            activity.klBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);

            activity.hkBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            activity.hkBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);

            activity.ntBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            activity.ntBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
        } else {
            activity.klBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            activity.klBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);

            activity.hkBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            activity.hkBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);

            activity.ntBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            activity.ntBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
        }

        // Runs last, after the flag and images are set, so the list is rebuilt for the mode now
        // shown.
        activity.refreshCurrentList();
    }
}
