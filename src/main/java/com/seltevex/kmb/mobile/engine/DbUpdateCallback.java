/*
 * Callback that DbUpdateHandler calls after a timetable update with the stored yyyyMMdd date.
 */
package com.seltevex.kmb.mobile.engine;

public interface DbUpdateCallback {

	public abstract void onDbUpdated(String date);

}
