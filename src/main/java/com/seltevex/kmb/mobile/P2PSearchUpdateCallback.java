/*
 * Handles the reply to the route database update check; only results with index 23123 are acted
 * on. On response code 0 it shows or hides the update badge from routedb_is_updatable, and when an
 * update is possible it hands off to UpdateNotifier. When routedb_is_expired is 1, it shows an
 * alert with the server's message, at most once per 24 hours, using a time kept in shared
 * preferences. The alert's buttons are UpdateDialogOkListener and UpdateDialogCancelListener.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltevex.cache.RequestResult;
import com.seltevex.cache.ResultCallback;
import com.seltevex.kmb.mobile.engine.ScreenInfo;
import com.seltevex.kmb.mobile.engine.UpdateNotifier;

import org.json.JSONObject;

class P2PSearchUpdateCallback implements ResultCallback
{
    final P2PSearchActivity activity;
    P2PSearchUpdateCallback(P2PSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(RequestResult result)
    {
        // A null result, or a result with any other index, is ignored.
        if (result != null)
        {
            if (result.index == 23123)
            {
                try
                {
                    JSONObject object = result.json;
                    // A non-zero response code leaves the badge as it was.
                    if (object.getInt("responsecode") == 0)
                    {
                        JSONObject resp = object.getJSONObject("response");
                        if (resp.getInt("routedb_is_updatable") == 1)
                        {
                            this.activity.setUpdateBadgeVisible(true);
                            UpdateNotifier.getInstance().checkForUpdate(ScreenInfo.getInstance().getScreenKey(), this.activity, this.activity.engine, this.activity);
                        }
                        else
                        {
                            this.activity.setUpdateBadgeVisible(false);
                        }
                        // The inner try means a missing expiry field or a failed dialog is only
                        // logged, and the badge set above stays as it is.
                        try
                        {
                            if (object.getJSONObject("response").getInt("routedb_is_expired") == 1)
                            {
                                //only once every 24 hours
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
                                long lastPrompt = prefs.getLong("last_update_expiry_prompt", -1);
                                // A value of -1 means no prompt has been shown yet. 24 * 60 * 60 *
                                // 1000 = 86,400,000 ms is one day, so a prompt from 25 hours ago
                                // is shown again and one from 23 hours ago is not.
                                if (lastPrompt == -1 || (System.currentTimeMillis() - lastPrompt > 24 * 60 * 60 * 1000) )
                                {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The time is saved before the dialog is built, so a failure
                                    // further down still counts as a prompt.
                                    editor.putLong("last_update_expiry_prompt", System.currentTimeMillis());
                                    editor.commit();
                                    String message = object.getJSONObject("response").getString("routedb_is_expired_msg");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                                    // The negative button carries the ok label and runs
                                    // UpdateDialogOkListener; the positive button carries the
                                    // cancel label and only closes the dialog.
                                    builder.setTitle(R.string.update)
                                           .setMessage(message)
                                           .setCancelable(false)
                                           .setNegativeButton(this.activity.getString(R.string.ok), new UpdateDialogOkListener(this))
                                           .setPositiveButton(this.activity.getString(R.string.cancel), new UpdateDialogCancelListener(this));
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the outer block, such as a missing field, hides the badge.
                    activity.setUpdateBadgeVisible(false);
                }
            }
        }
    }
}
