/*
 * Carries one SQL string into DatabaseHelper's async path and brings its Cursor back.
 */
package com.seltevex.kmb.mobile.engine;

import android.database.Cursor;

public class QueryResult
{
	public Cursor cursor;
	public String error = "";
	public String query;
}
