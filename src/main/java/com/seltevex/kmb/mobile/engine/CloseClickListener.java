/*
 * Dialog button handler that cancels its dialog, used for the Close button on the WebView popup
 * for code 11000.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
