/*
 * Holds the web service URL templates and the handling of the status fields in server JSON
 * replies. Each template carries printf-style placeholders for String.format, and some end with a
 * bare parameter name whose value the caller appends. handleResponse reads responsecode and
 * responsemsg and picks a dialog: a plain message, a message with open-link and cancel-or-exit
 * buttons, or a WebView popup loading targeturl. The dialog buttons use the listener classes in
 * this package, which receive the reply object or the code they need.
 */
package com.seltevex.kmb.mobile.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.seltevex.kmb.mobile.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConfig {
	
	/**
	 * The random query value is drawn once, when the class loads, so every request built from one
	 * field carries the same number until the process restarts; the trailing stop_code= expects
	 * the caller to append the value after formatting.
	 */
	public final static String departureUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getdepatural&random="+new Random().nextInt()
		+"&lang=%s&version=%s&platform=%s&deviceid=%s&stop_code=";
	
	public final static String routePromoUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getroutepromo&random="+new Random().nextInt()
		+"&lang=%s&version=%s&platform=%s&deviceid=%s";
	
	public final static String routeAdUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getroutead&random="+new Random().nextInt()
		+"&lang=%s&version=%s&platform=%s&deviceid=%s&route_bound=";

	public final static String busStopAdUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getbusstopad&random="+new Random().nextInt()
		+"&lang=%s&version=%s&platform=%s&deviceid=%s&route_bound=";
	
	public final static String alightBusStopAdUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getalightbusstopad&random="+new Random().nextInt()
	+"&lang=%s&version=%s&platform=%s&deviceid=%s&stop_code=%s&route_no=%s&bound_no=%s";
	
	/**
	 * The %f slots format lat, lng and accuracy with six decimals in the default locale.
	 */
	public final static String addLocLogUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=addloclog&random="+new Random().nextInt()
		+"&deviceid=%s&lat=%f&lng=%f&accuracy=%f&tag=%s&lang=%s&version=%s&platform=%s";
	
	public final static String registerGcmUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=registergcm&random="+new Random().nextInt()
		+"&appid=%s&token=%s&deviceid=%s";
	
	public final static String departureV3Url = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getdepatural_v3&random="+new Random().nextInt()
		+"&lang=%s&version=%s&platform=%s&deviceid=%s&stops=";
	
	public final static String routePromoV3Url = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getroutepromo_v3&random="+new Random().nextInt()
	+"&lang=%s&version=%s&platform=%s&deviceid=%s";

	public static final String starPromoUrl = "http://webservice.appvendor.example/BusApp_v2_20111215/api.php?action=getstarpromo&random="+new Random().nextInt()
	+"&deviceid=%s&model=%s&lang=%s&platform=%s&version=%s";

	
	/**
	 * Time in milliseconds of the last accepted GPS log; 0 lets the first call pass the 15-minute
	 * check at once.
	 */
	private static long lastGpsLogTime = 0;

	public static final void logGps(Context context, Location location) {
		Log.v("BusApp","logGPS");
		// 15*60*1000 is 900000 ms, so a call within fifteen minutes of the last accepted one
		// leaves the timestamp unchanged.
		if (lastGpsLogTime+15*60*1000<System.currentTimeMillis()) {
			lastGpsLogTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Must run on the UI thread with a Context that can host dialogs, because it creates and shows
	 * AlertDialogs directly.
	 */
	public static final void handleResponse(Context context, JSONObject jsonObj) {
		try {
			int responseCode = jsonObj.getInt("responsecode");
			// Code 0 means there is nothing to show, so no dialog appears.
			if (responseCode != 0) {
				String responseMessage = "";
				// A JSON null message leaves the text empty, which routes to the no-message branch
				// below.
				if (jsonObj.get("responsemsg") != JSONObject.NULL) responseMessage = jsonObj.getString("responsemsg");

				if (responseMessage.length() > 0) {
					// With a message, 10001 shows it with a single OK button. 10002 and 10003 add
					// an OK button that opens targeturl and a Cancel button whose action depends
					// on the code. Other codes show nothing.
					switch (responseCode) {
						case 10001 :
						case 10002:
						case 10003:
								AlertDialog.Builder builder = null;
								switch (responseCode) {
									case 10001 :
										builder = new AlertDialog.Builder(context);
										builder.setMessage(responseMessage).setCancelable(false).setNegativeButton("OK",new CancelClickListener());
										builder.create().show();
										
										break;
									case 10002 :
									case 10003 :
										builder = new AlertDialog.Builder(context);
										builder.setMessage(responseMessage).setCancelable(false).setPositiveButton("OK",new OpenUrlClickListener(jsonObj,context))
											.setNegativeButton("Cancel",new ExitOnClickListener(responseCode));
										builder.create().show();
									default :
								}
							break;
							default : 
					}			
				} else {
					// With no message, only 11000 shows anything: a non-cancelable popup with a
					// WebView loading targeturl and a Close button.
					switch (responseCode) {
						case 11000 :
							LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.popup_window_layout, null);
							WebView webView = ((WebView)layout.findViewById(R.id.popup_webView));
							
							webView.loadUrl(jsonObj.getString("targeturl"));

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setView(layout).setCancelable(false).setNegativeButton("Close", new CloseClickListener());
							builder.create().show();

						default :
					}
				}
			}
		} catch (JSONException e) {
			// A missing responsecode, responsemsg or targeturl throws here, is printed, and no
			// dialog appears.
			e.printStackTrace();
		}		
	}

}
