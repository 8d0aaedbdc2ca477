/*
 * Callbacks for image load success or failure and for popup closing; AdPopupDialog calls
 * onPopupClosed.
 */
package com.seltevex.advertisement;

import android.view.View;

public interface AdBannerListener {
	public void didFailLoadAdImage(View view);
	public void didFinishLoadAdImage(View view);
	public void onPopupClosed(AdBanner banner);
}
