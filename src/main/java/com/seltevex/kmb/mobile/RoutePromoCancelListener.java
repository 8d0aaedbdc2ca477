/*
 * Negative button handler for the call dialog; it only cancels the dialog, so no call is started.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class RoutePromoCancelListener implements DialogInterface.OnClickListener {

    RoutePromoCancelListener(RoutePromoWebViewClient parent) {
        this.parent = parent;
    }

    final RoutePromoWebViewClient parent;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
