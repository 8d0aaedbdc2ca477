/*
 * Receives async query outcomes: onSuccess gets the filled QueryResult, and onFailure means the
 * query threw.
 */
package com.seltevex.kmb.mobile.engine;

public interface DatabaseListener 
{
	void onSuccess(QueryResult query);
	void onFailure();
}
