package com.seltevex.kmb.mobile;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets the activity's root layout to GONE when the watched animation ends, so the view stops
 * taking space. Start and repeat events do nothing.
 */
class HideAfterAnimationListener implements Animation.AnimationListener {
	final P2PSearchActivity activity;
	
	HideAfterAnimationListener(final P2PSearchActivity activity) {
		this.activity = activity;
	}
	
	public void onAnimationEnd(Animation animation) {
		activity.rootLayout.setVisibility(View.GONE);
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

}
