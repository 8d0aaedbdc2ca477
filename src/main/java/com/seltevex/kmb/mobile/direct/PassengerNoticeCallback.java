package com.seltevex.kmb.mobile.direct;

import android.util.Log;
import android.view.View;

import com.seltevex.cache.RequestResult;
import com.seltevex.cache.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class PassengerNoticeCallback implements ResultCallback {
	final ResultListActivity activity;
	
	PassengerNoticeCallback(ResultListActivity parent)
	{
		activity = parent;
	}
	
	public void onResult(RequestResult result) {
		
		// A null result, malformed JSON or a missing "response" array is swallowed, so in that
		// case the notice button is not touched.
		if(result != null)
		{
			try
			{
				final byte[] data = result.data;
				JSONObject json = new JSONObject(new String(result.data));
				JSONArray rows = json.getJSONArray("response");
				
				if(rows != null)
				{
			   		// The button is shown only when the response array has at least one entry.
			   		// The listener receives the raw bytes, not the parsed JSON.
			   		if (rows.length() > 0 ) {
			   			activity.noticeButton.setVisibility(View.VISIBLE);
			   			activity.noticeButton.setOnClickListener(new PassengerNoticeClickListener(this, data));
			   			
			   		}
				}

			}
			catch(Exception e)
			{
				Log.e("TAG","error in getting passenger notice");
			}
		}
		
	}

}
