/*
 * Negative-button handler for the 10002 and 10003 dialogs; it ends the process for code 10002 and
 * does nothing for any other code.
 */
package com.seltevex.cache;

class ExitClickListener implements android.content.DialogInterface.OnClickListener {
    final ResponseHandler owner;

    final int code;

    ExitClickListener(ResponseHandler owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    public void onClick(android.content.DialogInterface dialog, int id) {
        if (code == 10002)     /* exit */ {

            System.exit(0);

        }

    }
}
