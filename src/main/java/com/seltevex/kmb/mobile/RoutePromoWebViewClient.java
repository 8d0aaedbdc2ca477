/*
 * Intercepts links clicked in the route promotion page and routes each by its prefix. Video,
 * phone, map, external web, route, point-to-point, market, SMS and store links each open their
 * matching activity, dialog or intent. Most branches first send an analytics event holding the
 * page url and the link. Links with no known prefix are logged as internal and handed to the
 * default WebViewClient handling; every handled link returns true so the web view does not load
 * it.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltevex.kmb.mobile.engine.ParamSplitter;

import java.util.Locale;

class RoutePromoWebViewClient extends WebViewClient {

    RoutePromoWebViewClient(RoutePromoActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    final RoutePromoActivity activity;
    /**
     * Url of the promotion page, sent with each analytics event alongside the clicked link.
     */
    final String url;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("video://")) {
            url = url.substring("video://".length());

            int index = url.indexOf("//");
            if (index != -1)
                url = url.replace("//", "://");
            url = Uri.decode(url);

            Log.v("KMB", "url " + url);

            Intent intent = new Intent();
            intent.setClass(activity, MoviePlayerActivity.class);
            intent.putExtra("url", url);
            // The player receives the current default locale's language and country.
            intent.putExtra("language", Locale.getDefault().getLanguage());
            intent.putExtra("country", Locale.getDefault().getCountry());
            activity.startActivityForResult(intent, 0);
        } else if (url.startsWith("tel://")) {
            MainHomeActivity.analytics.trackEvent("route promote", "call route promote phone", this.url + "," + url, -1);

            url = url.substring("tel://".length());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(url).setCancelable(false).setPositiveButton("Call", new RoutePromoCallListener(this, url)).setNegativeButton("Cancel", new RoutePromoCancelListener(this));
            builder.create().show();

        } else if (url.startsWith("map://")) {

            MainHomeActivity.analytics.trackEvent("route promote", "show route promote map & coordinate", this.url + "," + url, -1);

            url = url.substring("map://".length());

            Intent mapIntent = new Intent();
            mapIntent.setClass(activity, RoutePromoMapActivity.class);

            String[] latlon = url.split(",");

            mapIntent.putExtra("lat", Double.parseDouble(latlon[0]));
            mapIntent.putExtra("lon", Double.parseDouble(latlon[1]));
            activity.startActivity(mapIntent);

        } else if (url.startsWith("rhttp://")) {

            MainHomeActivity.analytics.trackEvent("route promote", "select route promote external link", this.url + "," + url, -1);

            url = url.substring("r".length());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } else if (url.startsWith("routes://")) {

            MainHomeActivity.analytics.trackEvent("route promote", "select route promote bus detail", this.url + "," + url, -1);

            // The rest of the link goes to MainHomeActivity as the "routes" extra. CLEAR_TOP
            // clears activities above an existing MainHomeActivity, and finish closes this screen.
            url = url.substring("routes://".length());

            Intent intent = new Intent(activity, MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("routes", url);
            activity.startActivity(intent);
            activity.finish();
        } else if (url.startsWith("p2p://")) {

            MainHomeActivity.analytics.trackEvent("route promote", "select route promote p2p", this.url + "," + url, -1);

            // Same path back to MainHomeActivity, with the rest of the link as the "p2p" extra.
            url = url.substring("p2p://".length());

            Intent intent = new Intent(activity, MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("p2p", url);
            activity.startActivity(intent);
            activity.finish();
        } else if (url.startsWith("market://")) {

            // market and sms links keep their scheme, open as is through ACTION_VIEW and send no
            // analytics event.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(url));
            activity.startActivity(marketIntent);
        } else if (url.startsWith("sms:")) {

            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(smsIntent);
        } else if (url.startsWith("store://")) {
            // get link from url
            url = url.substring("store://".length());

            // The store payload is split on "&", and its second part, URL-decoded, is the link
            // that gets opened. If the split yields fewer than two parts, index 1 throws.
            String[] splits = ParamSplitter.split(url, "&");
            String link = Uri.decode(splits[1]);

            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(link));
            activity.startActivity(marketIntent);
        } else {
            MainHomeActivity.analytics.trackEvent("route promote", "select route promote internal link", this.url + "," + url, -1);

            // Only this branch returns the default result; every other branch falls through to
            // return true.
            return super.shouldOverrideUrlLoading(view, url);
        }

        return true;
    }
}
