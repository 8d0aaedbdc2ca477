/*
 * Background thread that rebuilds the timetable database from the updater's list of SQL
 * statements. It runs them all in one transaction and reports each index to the updater's handler,
 * ending with -1.
 */
package com.seltevex.kmb.mobile.engine;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class DbUpdateThread extends Thread {
	final TimetableUpdater updater;

	DbUpdateThread(TimetableUpdater caller) {
		updater = caller;
	}

	public void run() {
		// Prepares a Looper on this thread before any Android calls are made from it.
		Looper.prepare();
		updater.database.resetDatabase();
		SQLiteDatabase db = updater.database.getDatabase();
		// A single transaction around all statements makes the bulk load one commit instead of one
		// per statement.
		db.beginTransaction();
		try {
			for (int i = 0; i < updater.entries.size(); i++) {
				try {
					db.execSQL((String) updater.entries.get(i));
				} catch (Exception err) {
					Log.e("Exception in SQL", "sql " + err.getMessage() + " " + updater.entries.get(i));
				}
				final Message msg = new Message();
				msg.arg1 = (i);
				updater.handler.sendMessage(msg);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			final Message msg = new Message();
			msg.arg1 = (-1);
			updater.handler.sendMessage(msg);
		}

		updater.progressDialog.dismiss();
	}
}
