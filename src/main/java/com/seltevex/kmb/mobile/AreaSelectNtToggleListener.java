/*
 * Toggles the activity between area mode and landmark mode on each click, then asks
 * AreaSelectActivity to choose its display columns for the new mode. It repaints the left and
 * right bottom buttons of the kl, hk and nt pairs to match, and finally refreshes the current
 * list. It works only through the activity's fields, so the mode must be flipped before anything
 * else reads it.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class AreaSelectNtToggleListener implements View.OnClickListener
{
    final AreaSelectActivity activity;

    AreaSelectNtToggleListener(AreaSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The mode is flipped first so that chooseDisplayColumns and refreshCurrentList both see
        // the new mode.
        this.activity.areaMode = !this.activity.areaMode;
        this.activity.chooseDisplayColumns();

        // In area mode each left button gets the selected area image and each right button the
        // unselected landmark image; the else branch is the mirror image.
        if (this.activity.areaMode)
        {
            this.activity.klBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            this.activity.klBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
            this.activity.hkBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            this.activity.hkBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
            this.activity.ntBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_selected);
            this.activity.ntBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_unselect);
        }
        else
        {
            this.activity.klBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            this.activity.klBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
            this.activity.hkBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            this.activity.hkBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
            this.activity.ntBottomLeftButton.setBackgroundResource(R.drawable.kmb_search_btn_area_unselect);
            this.activity.ntBottomRightButton.setBackgroundResource(R.drawable.kmb_search_btn_landmark_selected);
        }

        // This runs last, after the columns and button images have been set for the new mode.
        this.activity.refreshCurrentList();
    }
}
