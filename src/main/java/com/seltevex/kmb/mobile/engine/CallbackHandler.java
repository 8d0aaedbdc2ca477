/*
 * Passes a NetworkTask's outcome to its listener on the main looper: message code 0 calls onResult
 * with task.result, and any other code calls onFinished.
 */
package com.seltevex.kmb.mobile.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler
{
    final NetworkTask task;

    CallbackHandler(NetworkTask task)
    {
        // Bound to the main looper, so the listener callbacks run on the UI thread whichever
        // thread sends the message.
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            task.listener.onResult(task.result);
        }
        else
        {
            task.listener.onFinished();
        }
    }
}
