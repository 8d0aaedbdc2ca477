/*
 * Dialog button handler that opens the reply's targeturl in a viewer app, used as the OK button
 * for codes 10002 and 10003.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	
	final JSONObject responseJson;
	final Context context;
	 
	OpenUrlClickListener(JSONObject jsonObj, Context ctx) {
		
		responseJson = jsonObj;
		context = ctx;
	}

	public void onClick(DialogInterface dialog, int which) {
		
		try {
			// If targeturl is missing, the JSONException is printed, no viewer opens and the
			// dialog stays open, since cancel comes after startActivity.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(responseJson.getString("targeturl")));
			context.startActivity(i);
			dialog.cancel();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
