/*
 * Dialog button handler that starts a phone call to the stored number by sending ACTION_CALL with
 * a tel: URI through the web view client's activity. It uses request code 1, so the activity can
 * recognise the result.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RoutePromoCallListener implements DialogInterface.OnClickListener {

    RoutePromoCallListener(RoutePromoWebViewClient parent, String phoneNumber) {
        this.parent = parent;
        this.phoneNumber = phoneNumber;
    }

    final RoutePromoWebViewClient parent;
    final String phoneNumber;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        parent.activity.startActivityForResult(callIntent, 1);
    }
}
