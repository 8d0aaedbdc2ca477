/*
 * Forwards async query outcomes to the static DatabaseHelper.listener: code 0 brings the
 * QueryResult, code 1 signals failure, and other codes are ignored.
 */
package com.seltevex.kmb.mobile.engine;

import android.os.Handler;
import android.os.Message;

final class DatabaseHandler extends Handler
{

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			DatabaseHelper.listener.onSuccess((QueryResult) msg.obj);
		}
		else if (msg.what == 1)
		{
			DatabaseHelper.listener.onFailure();
		}

	}

}
