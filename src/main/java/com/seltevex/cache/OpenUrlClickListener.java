/*
 * Positive-button handler for the 10002 and 10003 dialogs. It reads actionurl from the response
 * JSON and opens it with an ACTION_VIEW intent through the config's Context.
 */
package com.seltevex.cache;

import org.json.JSONException;
import org.json.JSONObject;

class OpenUrlClickListener implements android.content.DialogInterface.OnClickListener {
    final ResponseHandler owner;
    final JSONObject json;

    OpenUrlClickListener(ResponseHandler owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    public void onClick(android.content.DialogInterface dialog, int id) {

        try {
            // A missing actionurl throws JSONException, which is caught, so the click only closes
            // the dialog.
            String actionurl = json.getString("actionurl");

            if (actionurl != null && actionurl.length() > 0) {
                android.content.Intent intent = new android.content.Intent(
                        android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse(actionurl)
                );

                owner.manager.config.getContext().startActivity(intent);
            }
        } catch (JSONException ex) {
            System.out.println("error");
        }
    }
}
