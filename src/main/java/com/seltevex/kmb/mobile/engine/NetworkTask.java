package com.seltevex.kmb.mobile.engine;

import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches task.url with a GET on a background thread and stores the body in the same UpdateTask
 * (setData). CallbackHandler then calls listener.onResult(task) on the main thread, or
 * listener.onFinished() when the request failed.
 */
public class NetworkTask implements Runnable
{
    private static final int TIMEOUT = 30000;

    final UpdateListener  listener;
    final UpdateTask      result;
    private final CallbackHandler handler;

    public NetworkTask(UpdateListener listener, UpdateTask task)
    {
        this.listener = listener;
        this.result = task;
        this.handler = new CallbackHandler(this);
    }

    /** Starts the request; the reply arrives later through the listener. */
    public void execute()
    {
        new Thread(this, "NetworkTask").start();
    }

    @Override
    public void run()
    {
        Message message = handler.obtainMessage(1);
        try
        {
            result.setData(download(result.url));
            message.what = 0;
        }
        catch (Exception e)
        {
            Log.e("NetworkTask", "Request failed: " + result.url, e);
        }
        handler.sendMessage(message);
    }

    static byte[] download(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try
        {
            InputStream in = connection.getInputStream();
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
