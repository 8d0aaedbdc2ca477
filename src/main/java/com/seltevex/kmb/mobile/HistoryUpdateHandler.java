/*
 * Handler that records a change to an entry's "on" flag, shown as the clock icon in the history
 * list. msg.what is the history array index and msg.obj is a Boolean; the flag is written and then
 * saved through the activity, and any failure is only printed.
 */
package com.seltevex.kmb.mobile;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class HistoryUpdateHandler extends Handler{
	
	final GetOffHistoryActivity activity;

    HistoryUpdateHandler(GetOffHistoryActivity activity) {
        this.activity = activity;
    }
    
	@Override
	public void handleMessage(Message msg) 
	{
		try {
			JSONObject item = (JSONObject) activity.history.get(msg.what);
			item.put("on", ((Boolean) msg.obj).booleanValue());
            activity.saveHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
