/*
 * Parses the notice list reply into the activity. The urlprefix value goes into urlPrefix, and
 * each element of the response array adds its kpi_title and kpi_noticeimageurl to two parallel
 * arrays of equal length. The title adapter and the click listener are installed only when that
 * array has entries.
 */
package com.seltevex.kmb.mobile;

import android.util.Log;
import android.view.View;

import com.seltevex.cache.RequestResult;
import com.seltevex.cache.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class PassengerNoticeListResponseCallback implements ResultCallback
{
    final PassengerNoticeListmainActivity activity;
    PassengerNoticeListResponseCallback(PassengerNoticeListmainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(RequestResult result)
    {
        // A null result or null body shows the no-news label; a parse error is only logged and
        // leaves the label hidden.
        if (result != null && result.data != null)
        {
            try
            {
                JSONObject json = new JSONObject(new String(result.data));
                activity.urlPrefix = json.getString("urlprefix");
                JSONArray notices = json.getJSONArray("response");
                // An empty array leaves the list and both arrays untouched.
                if (notices != null && notices.length() > 0)
                {
                    activity.noticeTitles = new String[notices.length()];
                    activity.noticeImageUrls = new String[notices.length()];
                    for (int i = 0; i < notices.length(); i++)
                    {
                        activity.noticeTitles[i] = notices.getJSONObject(i).getString("kpi_title");
                        activity.noticeImageUrls[i] = notices.getJSONObject(i).getString("kpi_noticeimageurl");
                    }
                    // The adapter is set after the arrays are filled because its row count reads
                    // noticeTitles.length.
                    activity.listView.setAdapter(new PassengerNoticeTitleAdapter(this));
                    activity.listView.setOnItemClickListener(new PassengerNoticeTitleClickListener(this));
                }
            }
            catch (Exception e)
            {
                Log.e("TAG", "error in getting passenger notice");
            }
        }
        else activity.noNewsLabel.setVisibility(View.VISIBLE);
    }
}
