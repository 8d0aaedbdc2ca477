package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
	
	final int resultCode;
	
	ExitOnClickListener(int responseCode) {
		resultCode = responseCode;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		
		switch(resultCode) {
			case 10002:
				System.exit(0);
				break;
			default:
				dialog.cancel();
		}
		
	}
}
