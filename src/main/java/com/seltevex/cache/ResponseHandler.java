/*
 * Handles two kinds of message from ConnectionManager on the looper it was created on. Message 1
 * carries the response JSON and, depending on responsecode, shows a dialog or forwards actionurl
 * to the config. Message 2 carries a callback and result pair and invokes the callback.
 */
package com.seltevex.cache;

import org.json.JSONObject;

class ResponseHandler extends android.os.Handler {
    final ConnectionManager manager;

    ResponseHandler(ConnectionManager manager) {
        this.manager = manager;
    }

    public void handleMessage(android.os.Message msg) {
        if (msg.what == 1) {

            try {
                JSONObject object = (JSONObject) msg.obj;
                int responsecode = object.getInt("responsecode");

                switch (responsecode) {
                    // Both codes show the message with an OK button that opens actionurl and a
                    // Cancel button; only 10002 exits the app from Cancel.
                    case 10002:
                    case 10003: {
                        // getString throws when responsemsg is missing, and the outer catch then
                        // ends handling without a dialog.
                        String messages = object.getString("responsemsg");
                        final android.content.Context context =  manager.config.getContext();

                        if (messages != null && messages.length() > 0) {
                            try {
                                // Any exception while building or showing the dialog, such as one
                                // from a missing Context, is caught and no dialog appears.
                                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(manager.config.getContext())
                                        .setMessage(messages)
                                        .setPositiveButton(manager.localize("OK"), new OpenUrlClickListener(this, object))
                                        .setNegativeButton(manager.localize("CANCEL"), new ExitClickListener(this, responsecode));
                                dialog.show();
                            } catch (Exception ex) {
                                System.out.println("error");
                            }
                        }
                    }
                    break;


                    // Code 0 shows a dialog only when the server includes a message, and BACK just
                    // closes it.
                    case 0:
                    case 13003: {     // 有 responsemsg 時呈現對話窗
                        String messages = object.getString("responsemsg");

                        if (messages != null && messages.length() > 0) {
                            try {
                                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(manager.config.getContext())
                                        .setMessage(messages)
                                        .setPositiveButton(manager.localize("BACK"), null);
                                dialog.show();
                            } catch (Exception ex) {
                                System.out.println("error");
                            }
                        }
                    }
                    break;


                    // actionurl
                    case 11000:
                        // 11000 passes a non-empty actionurl to Config.setTag instead of showing a
                        // dialog; codes not listed here are ignored.
                        try {
                            String tag = object.getString("actionurl");
                            if (tag != null && tag.length() > 0)
                                manager.config.setTag(tag);
                        } catch (Exception ex) {
                            System.out.println("error");
                        }
                        break;

                }
            } catch (org.json.JSONException ex) {
            }
            catch (Exception ex) {
                System.out.println("error");
            }
        } else if (msg.what == 2) {

            Object[] objs = (Object[]) msg.obj;
            ResultCallback callback = null;
            RequestResult result = null;

            // Casting errors leave callback or result null, and the check below then skips the
            // call.
            try {
                callback = (ResultCallback) objs[0];
                result = (RequestResult) objs[1];
            } catch (Exception ex) {
            }

            if (callback != null && result != null) {
                // The callback runs on the handler's thread, so it may update the UI when that
                // thread is the main thread.
                callback.onResult(result);
            }
        }
    }
}
