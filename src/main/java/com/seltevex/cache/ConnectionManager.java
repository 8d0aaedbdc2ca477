/*
 * Runs HTTP GET requests on a fixed pool of 25 threads and serves fresh responses from a per-URL
 * file cache when the caller allows it. Each request runs as a RequestTask, which appends common
 * query parameters, reads or clears the cache, fetches over the network when needed, and then
 * calls handleResponse. handleResponse parses JSON results and saves successful ones, with an
 * expiry taken from apicachetime, in SharedPreferences. It then posts to a ResponseHandler first a
 * message for dialogs driven by responsecode and then one that delivers the result to the
 * callback. The Config set through setConfig supplies the label language and the Context that
 * cache paths, preferences and device data depend on.
 */
package com.seltevex.cache;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

    /**
     * 設置 setConfig(Config config) 可指定 language 及 UI context
     *
     * 呼叫 executeRequest(String url, ResultCallback callback, long timeout,
     * int type, Object extra, boolean useCache) 後,
     * 系統會將回應結果以 RequestResult 傳回至 callback
     *
     * 回應資料可從 RequestResult.data 取得, 若回應為 json, 亦可用 RequestResult.json 取得
     *
     * 若 Json 中的 "responsecode" 不為 0, 或 Json 無法解析, 則回應資料不寫入 cache
     */
    private static ConnectionManager instance = null;

    /**
     * Creates the single instance lazily on the first call; later calls return the same object and
     * its shared config, cache directory and executor.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();

        return instance;
    }

    /**
     * SharedPreferences file that maps each cache key to its validity period in milliseconds.
     */
    private final String prefsName = "CM_CACHE_FILE";
    /**
     * Used by RequestTask when the caller passes a timeout of zero or less.
     */
    static  long defaultTimeoutMs = 60000;


    /**
     * Work queue of the executor; it has no capacity bound, so tasks beyond the 25 running threads
     * wait here.
     */
    final LinkedBlockingQueue queue = new LinkedBlockingQueue();


    /**
     * 以下為標籤內容表
     * key format : TAG_LANG
     */
    final Hashtable labels = new Hashtable();

    private final int defaultType = 1;
    private final int defaultFlag = 2;


    /**
     * Handler, 依 responsecode 呈現提示對話窗 (0, 13003, 10002, 10003)
     * 或將 actionurl 交給 config (11000), 並將結果傳回 callback
     */
    final Handler handler;

    /**
     * connection manager 的 configuration
     */
    Config config = null;

    /**
     * The handler is created first. setConfig then runs with a DefaultConfig whose Context is
     * null, so no cache directory is set up until a caller supplies a Config with a Context.
     */
    private ConnectionManager() {
        handler = new ResponseHandler(this);

        setConfig(new DefaultConfig(this));
        initLabels();

        try {
            // Core and maximum sizes are both 25, so the pool never grows past 25 threads and the
            // zero keep-alive has no effect.
            executor = new ThreadPoolExecutor(25, 25, 0L, TimeUnit.SECONDS, queue);
        } catch (Exception ex) {
            System.out.println("error");
        }
    }

    ThreadPoolExecutor executor = null;

    /**
     * Path ending in "/cmcache/" once initCacheDir has run; cache keys are appended to it directly
     * to form file paths.
     */
    String cacheDir = "";

    /**
     * 增加 param 中的公式通用參數:
     * lang=
     * deviceid=
     * model=
     * platform=
     * version=
     * 任一參數取得失敗時傳回原本的 url
     */
    String appendCommonParams(String url) {
        // The parameters are always appended with '&', so the url is expected to already carry a
        // query string. If any getter throws, the whole concatenation is abandoned and the input
        // url is returned unchanged.
        try {
            url += "&lang=" + config.getLanguage()
                    + "&deviceid=" + getDeviceId()
                    + "&model=" + getModel()
                    + "&platform=" + getPlatform()
                    + "&version=" + getVersionName();

        } catch (Exception ex) {
        }
        return url;
    }

    /**
     * Stores the validity period under the cache key. Nothing is stored when there is no Context
     * or key, and readCache then falls back to the 2-minute default.
     */
    private void saveCacheTime(long cachetime, final String key) {
        Context context = config.getContext();
        if (context == null) return;

        if (key == null) return;

        // commit writes synchronously on the calling pool thread.
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, cachetime).commit();
    }

    /**
     * Writes the whole response to cacheDir plus key and replaces any earlier file. The file's
     * modification time becomes the start of the validity window that readCache checks. Write
     * errors are ignored, so a failed save only means the next read misses the cache.
     */
    private void saveToFile(String key, byte[] data) {
        if (key == null) return;
        if (data == null) return;
        if (data.length <= 0) return;

        try {
            File file = new File(cacheDir + key);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 以 http get 取得資料, status code 非 200 時丟出 ClientProtocolException
     */
    byte[] fetchUrl(final String url, final long timeout) throws IOException {
        // Spaces are replaced with underscores only in the request; the log line below shows the
        // URL as given.
        HttpGet httpGet = new HttpGet(url.replaceAll(" ", "_"));
        Log.v("CMConnectionManager", url);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The User-Agent carries the installation id, or nothing after the prefix when there is no
        // Context.
        httpGet.setHeader("User-Agent", "MSTConnectionManager " + getDeviceId());

        // Only the connection-establishment timeout is set from this value.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), (int) timeout);

        HttpResponse response = httpClient.execute(httpGet);

        // Any status other than 200 is thrown as ClientProtocolException, and RequestTask treats
        // it as a failed fetch.
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new ClientProtocolException();
        }
        return EntityUtils.toByteArray(response.getEntity());
    }

    /**
     * Appends the current time as rand so each network fetch uses a distinct URL. RequestTask adds
     * it only to the fetched URL, after the cache key is taken, so the key is unaffected.
     */
    final String addTimestamp(String url) {
        try {
            url += "&rand=" + System.currentTimeMillis();
        } catch (Exception ex) {
        }
        return url;
    }

    private String getPlatform() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    /**
     * 取出 tag 對應的內容, language 從 config 中取
     */
    final String localize(final String tag) {
        // For example, tag "OK" with language "tc" looks up key OK_tc. An unknown tag or language
        // returns the tag itself, so "OK" under language "fr" gives "OK".
        String key = tag + "_" + config.getLanguage();
        String value = (String) labels.get(key);

        if (value == null) {
            value = tag;
        }

        return value;
    }

    /**
     * 傳回 cache 有效時間, 單位為 msec
     * 若無紀錄則傳回預設值 1000 * 60 * 2
     */
    private long getCacheTime(final String key) {
        Context context = config.getContext();
        // Without a Context the 2-minute default applies, whatever period was saved earlier.
        if (context == null) return 1000 * 60 * 2;

        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 1000l * 60l * 2l); // 無紀錄則傳回 2 min
    }

    private String getModel() {
        return android.os.Build.MODEL;
    }

    private String getDeviceId() {
        // With a Context, InstallationId reads or creates the id file once and then reuses the
        // cached value.
        if (config.getContext() == null) return "";
        return InstallationId.getInstallationId(config.getContext());
    }

    /**
     * Drops only the stored validity period for a key; deleteCache removes the file itself.
     */
    final void removeCache(final String cachekey) {
        Context context = config.getContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.remove(cachekey).commit();
        }
    }

    private String getAppPackage() {
        if (config.getContext() == null) return "";

        return config.getContext().getPackageName();
    }

    /**
     * Hex-encodes each digest byte with Integer.toHexString. Returns null when MD5 is unavailable,
     * and saveToFile, saveCacheTime and deleteCache skip a null key.
     */
    private static String md5(final String s) {
        String digest = null;
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            final byte[] hashMD5 = md5.digest();
            final StringBuffer md5Sb = new StringBuffer();
            for (int i = 0; i < hashMD5.length; i++)
                md5Sb.append(Integer.toHexString(hashMD5[i] & 0xff));
            digest = md5Sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            System.out.println("error");
        }
        return digest;
    }

    /**
     * Returns the app's versionName, or an empty string when there is no Context or the package
     * lookup fails.
     */
    private String getVersionName() {
        try {
            if (config.getContext() != null) {
                PackageInfo pInfo = config.getContext().getPackageManager().getPackageInfo(config.getContext().getPackageName(), 0);
                return pInfo.versionName;
            }

        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * 以 url 的 md5 值作為 cache 檔名
     */
    final String toCacheKey(final String url) {
        // Callers pass the URL with common parameters already appended, so a change of language or
        // app version gives a different key.
        return (md5(url));
    }

    /**
     * Fills OK, CANCEL and BACK for the en, tc and sc language codes; any other language falls
     * back to the tag name in localize.
     */
    private void initLabels() {
        // OK
        labels.put("OK" + "_" + "en", "Ok");
        labels.put("OK" + "_" + "tc", "確定");
        labels.put("OK" + "_" + "sc", "确定");

        // Cancel
        labels.put("CANCEL" + "_" + "en", "Cancel");
        labels.put("CANCEL" + "_" + "tc", "取消");
        labels.put("CANCEL" + "_" + "sc", "取消");

        // BACK
        labels.put("BACK" + "_" + "en", "Back");
        labels.put("BACK" + "_" + "tc", "退出");
        labels.put("BACK" + "_" + "sc", "\u00c8\u00c4\u00c4\u00c2\u00ea\u00e9");
    }

    /**
     * Serves the file only while lastModified plus the stored period is at least the current time.
     * For example, a file written at time t with a 300000 ms period is served until t+300000.
     * Returns null for a missing, expired, empty or unreadable file, which sends RequestTask to
     * the network.
     */
    final byte[] readCache(final String url) {
        byte[] data = null;
        String key = toCacheKey(url);

        File file = new File(cacheDir + key);
        if (file.exists()) {
            long createtime = file.lastModified();
            long cachetime = getCacheTime(key);

            if (createtime + cachetime >= System.currentTimeMillis()) {
                try {
                    FileInputStream in = new FileInputStream(file);
                    if (in.available() > 0) {
                        data = new byte[in.available()];
                        in.read(data);
                    }
                    in.close();
                } catch (Exception ex) {
                }
            }
        }

        return data;
    }

    /**
     * Needs a non-null Context, which setConfig checks before calling. A failed mkdirs is only
     * logged, and later writes then fail inside saveToFile and are ignored.
     */
    private void initCacheDir() {
        cacheDir = "";

        cacheDir = config.getContext().getCacheDir().getAbsolutePath();

        cacheDir += "/cmcache/";

        File file = new File(cacheDir);

        if (!file.exists()) {
            Log.v("CMConnectionManager", cacheDir + " ==> not exists");
            if (file.mkdirs()) {
                Log.v("CMConnectionManager", cacheDir + "make dirs true");
            } else {
                Log.v("CMConnectionManager", cacheDir + "make dirs false");
            }

        } else {
            Log.v("CMConnectionManager", cacheDir + " ==> exists");
        }

    }

    /**
     * Removes only the cache file and ignores errors. RequestTask pairs this call with removeCache
     * to clear the stored period as well.
     */
    final void deleteCache(final String url) {
        String key = toCacheKey(url);

        if (key != null) {
            try {
                File file = new File(cacheDir + key);
                file.delete();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The new config applies to all later requests. When it has no Context, cacheDir keeps its
     * previous value.
     */
    public void setConfig(Config config) {
        this.config = config;
        if (config != null && config.getContext() != null) {
            initCacheDir();
        }
    }

    /**
     * Runs on a pool thread. After a successful fetch it may parse JSON and save the data to the
     * cache, and it then posts the result to the handler so the callback runs on the handler's
     * thread.
     */
    public void handleResponse(RequestResult result, final ResultCallback callback, boolean doCache, String key) {

        // doCache is true only for network data fetched with useCache set, so data replayed from
        // the cache is never written again.
        boolean hassave  = doCache;

        if (result.code == 0 ) {
            long cachetime = 1000l * 60l * 2l; //預設為 2 分

            // format 1 : json
            if (result.format == 1) {
                try {
                    // Parsing uses the platform default charset. A parse failure, or a missing or
                    // non-integer responsecode, jumps to the catch below, which sets code 101 and
                    // prevents caching.
                    JSONObject object = new JSONObject(new String(result.data));

                    result.json = object;

                    // get responsecode
                    int responsecode = object.getInt("responsecode");

                    // 交由 handler 依 responsecode 處理提示
                    Message message = new Message();
                    // Message 1 is sent before the result message to the same handler, so the
                    // dialog logic runs before the callback.
                    message.what = 1;
                    message.obj = object;
                    handler.sendMessage(message);

                    if (responsecode == 0) {
                        try {
                            // apicachetime is in seconds: "300" gives 300000 ms. If the field is
                            // missing or not a number, the 2-minute default stays.
                            cachetime = Integer.parseInt(object.getString("apicachetime")) * 1000;
                        } catch (JSONException | NumberFormatException ex) {
                        }
                    } else {

                        // responsecode 不為 0 時不寫入 cache
                        if ( hassave) {
                            hassave = false;
                        }

                    }

                } catch (JSONException ex) {
                    // 101 marks a JSON failure; the raw bytes stay in result.data for the
                    // callback.
                    result.code = 101;
                    hassave = false;
                }
            }

            // cache
            if (hassave) {
                // 以 cacheKey 寫入 cache file
                saveToFile(key, result.data);

                // 將 cachetime 的資訊寫入 SharedPreferences
                if (result.format == 1) {
                    // Only JSON results get a stored period; for other formats readCache uses the
                    // 2-minute default.
                    Log.v("CMConnectionManager", "cachetime : " + cachetime);
                    saveCacheTime(cachetime, key);
                }
            }
        }

        // The callback and result travel together as an Object[] that ResponseHandler unpacks for
        // message 2.
        Message message = new Message();
        message.what = 2;
        message.obj = new Object[]{callback, result};
        handler.sendMessage(message);

    }

    /**
     * http get 的 wrapper
     * 執行的結果會隨即傳入 callback 的 onResult(RequestResult) 函式作為參數
     *
     * @param urlStr   : json api
     * @param callback : 註冊接收結果訊息的函式
     * @param timeout  : 連線逾時 (msec), 小於等於 0 時使用預設值
     * @param type     : 存入 RequestResult.index
     * @param extra    : 保留欄位,可用來辨別 result 代表哪一筆 job 的結果
     * @param useCache : 是否使用 cache,若開放則由 url 指定存取的 cache file
     */
    public void executeRequest(String urlStr, final ResultCallback callback, final long timeout, final int type, final Object extra, final boolean useCache) {
        try {
            // Returns at once and the task runs on a pool thread. If the executor rejects the task
            // or is null, the request is dropped and the callback is not called.
            executor.execute(new RequestTask(this, urlStr, type, extra, useCache, timeout, callback));
        } catch (RejectedExecutionException ex) {

        } catch (NullPointerException ex) {

        }
    }
}
