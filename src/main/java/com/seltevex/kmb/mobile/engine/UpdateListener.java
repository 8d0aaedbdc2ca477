/*
 * Network callbacks: onResult receives the completed UpdateTask, and onFinished ends a request
 * without one.
 */
package com.seltevex.kmb.mobile.engine;

public interface UpdateListener
{
    public void onResult(UpdateTask task);
    public void onFinished();
}
