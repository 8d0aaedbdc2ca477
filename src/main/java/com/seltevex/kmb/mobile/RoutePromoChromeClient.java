/*
 * Passes web page load progress to the activity by multiplying the reported value by 1000, so 50
 * becomes 50000 and 100 becomes 100000.
 */
package com.seltevex.kmb.mobile;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class RoutePromoChromeClient extends WebChromeClient {

    RoutePromoChromeClient(RoutePromoActivity activity) {
        this.activity = activity;
    }

    final RoutePromoActivity activity;

    @Override
    public void onProgressChanged(WebView view, int progress) {

        activity.setProgress(progress * 1000);
    }
}
