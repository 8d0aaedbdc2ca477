package com.seltevex.kmb.mobile;

/**
 * Sets the nearby frame layout's top padding to the show-map button's current height, keeps the
 * left and right padding, and sets the bottom padding to zero.
 */
class PaddingApplier implements Runnable {

    final PaddingPoster task;

    PaddingApplier(final PaddingPoster poster) {
	    task = poster;
    }

    public void run() {
	    final NearByListActivity nearBy = task.activity;
    	nearBy.frameLayout.setPadding(nearBy.frameLayout.getPaddingLeft(), nearBy.showMapButton.getHeight(), nearBy.frameLayout.getPaddingRight(), 0);
    }
}
