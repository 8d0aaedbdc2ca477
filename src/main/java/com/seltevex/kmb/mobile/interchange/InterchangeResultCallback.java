/*
 * Receives a cached request result for one of the activity's image slots. A non-null result that
 * handleRouteResponse accepts is passed to setImageBytes together with slot. An exception from
 * either call is logged rather than thrown.
 */
package com.seltevex.kmb.mobile.interchange;

import android.util.Log;

import com.seltevex.cache.RequestResult;
import com.seltevex.cache.ResultCallback;

class InterchangeResultCallback implements ResultCallback {
    final InterchangeListActivity activity;
    /**
     * Tells the activity which image this result fills.
     */
    final int slot;

    InterchangeResultCallback(InterchangeListActivity activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public void onResult(RequestResult result) {
        try {
            if (result != null && activity.handleRouteResponse(result))
                activity.setImageBytes(result, slot);
        } catch (Exception exception) {
            Log.e("TAG", "msg: " + exception.getMessage());
        }
    }
}
