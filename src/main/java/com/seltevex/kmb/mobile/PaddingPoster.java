package com.seltevex.kmb.mobile;

import android.view.View;

/**
 * Posts a PaddingApplier to the show-map button's queue, so the button height is read on a later
 * pass rather than now. Nothing happens while the button is null.
 */
class PaddingPoster implements Runnable {
    
    final NearByListActivity activity;

    PaddingPoster(final NearByListActivity nbla) {
        activity = nbla;
    }

    public void run() {
        final View button = activity.showMapButton;
        if (button != null) {
          button.post(new PaddingApplier(this));
        }

    }
}
