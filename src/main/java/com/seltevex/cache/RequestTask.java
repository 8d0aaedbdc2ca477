/*
 * Performs one request on a pool thread. It builds the full URL, reads or clears its cache entry,
 * fetches from the network when no fresh cache exists, and passes the outcome and cache key to
 * handleResponse.
 */
package com.seltevex.cache;

import org.apache.http.client.ClientProtocolException;

import android.util.Log;

import java.io.IOException;

class RequestTask implements Runnable {
    final ConnectionManager manager;
    final ResultCallback callback;

    final String url;
    final int type;
    final Object tag;
    final boolean useCache;
    final long timeout;

    RequestTask(ConnectionManager manager, String url, int type, Object tag, boolean useCache, long timeout, ResultCallback callback) {
        this.manager = manager;
        this.url = url;
        this.type = type;
        this.tag = tag;
        this.useCache = useCache;
        this.timeout = timeout;
        this.callback = callback;
    }

    public void run() {
        // The URL with common parameters is used for both the cache key and the fetch, while
        // result.key keeps the caller's original url.
        String fetchingUrl = this.manager.appendCommonParams(this.url);

        byte[] data = null;

        // The result starts with format 1, so handleResponse treats every response as JSON.
        RequestResult result = RequestResult.create(null, 1, 1, this.url, this.type, this.tag);

        if (this.useCache) {
            data = this.manager.readCache(fetchingUrl);
        } else {
            // With caching off, any earlier file and stored period for this URL are discarded
            // before the fetch.
            this.manager.deleteCache(fetchingUrl);
            this.manager.removeCache(this.manager.toCacheKey(fetchingUrl));
        }

        boolean useCacheData = data != null;

        if (!useCacheData)
            try {
                long timeoutMills = (this.timeout > 0L) ? this.timeout : ConnectionManager.defaultTimeoutMs;
                data = this.manager.fetchUrl(this.manager.addTimestamp(fetchingUrl), timeoutMills);
            } catch (ClientProtocolException ex) {
                // status code 非 200
            } catch (IOException ex) {
                // IO error
            } catch (Exception ex) {
            }

        if (data != null) {
            result.data = data;

            result.code = 0;

            if (useCacheData) {
                // regard data as cache data
                Log.v("CMConnectionManager", "cmJsonGet : this is cache data");
            } else {// regard data as network data
                Log.v("CMConnectionManager", "cmJsonGet : this is get data");
            }
        } else {
            result.code = 1;
        }

        // Only network data fetched with useCache set is saved. Data read from the cache goes
        // through with doCaching false, so its file timestamp is not refreshed.
        boolean doCaching = (this.useCache && !useCacheData);

        this.manager.handleResponse(result, this.callback, doCaching, this.manager.toCacheKey(fetchingUrl));
    }
}
