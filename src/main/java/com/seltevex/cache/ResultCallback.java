/*
 * Receives each request's result on the handler's thread.
 */
package com.seltevex.cache;

public interface ResultCallback {
    public void onResult(RequestResult result);
}
