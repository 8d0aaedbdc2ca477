package com.seltevex.kmb.mobile.interchange;

import android.util.Log;

import com.seltevex.cache.RequestResult;
import com.seltevex.cache.ResultCallback;

/**
 * Handles the response for one list row. It stores the image bytes only when handleRouteResponse
 * accepts the result, and logs any exception instead of letting it escape.
 */
class InterchangeResultCallback implements ResultCallback {
    final InterchangeListActivity activity;
    final int position;

    InterchangeResultCallback(InterchangeListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResult(RequestResult result) {
        try {
            if (result != null && activity.handleRouteResponse(result))
                activity.setImageBytes(result, position);
        } catch (Exception exception) {
            Log.e("TAG", "msg: " + exception.getMessage());
        }
    }
}
