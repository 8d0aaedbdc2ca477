/*
 * Shows the reminder screen's notice button only when the reply holds a non-empty response array,
 * and attaches a listener that carries the raw reply bytes. Otherwise the button is left as it
 * was, and errors are only logged.
 */
package com.seltevex.kmb.mobile;

import android.util.Log;
import android.view.View;

import com.seltevex.cache.RequestResult;
import com.seltevex.cache.ResultCallback;

import org.json.JSONArray;

class ReminderResponseCallback implements ResultCallback
{
    final ReminderActivity activity;

    ReminderResponseCallback(ReminderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(RequestResult result)
    {
        if (result != null)
        {
            try
            {
                // The raw bytes, not the parsed JSON, are what get handed on to the notice list.
                byte[] response = result.data;
                JSONArray notices = result.json.getJSONArray("response");
                if (notices != null && notices.length() > 0)
                {
                    activity.noticeButton.setVisibility(View.VISIBLE);
                    activity.noticeButton.setOnClickListener(new ReminderNoticeClickListener(this, response));
                }
            }
            catch (Exception e)
            {
                Log.e("TAG", "msg: " + e.getMessage());
            }
        }
    }
}
