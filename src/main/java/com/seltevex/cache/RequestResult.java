package com.seltevex.cache;

import org.json.JSONObject;

/**
 * Mutable result handed to callbacks. handleResponse may overwrite code and json.
 */
public class RequestResult {

    /**
     * 儲存 response 的   byte ,之後可作 cache 之用
     */
    public byte[] data = null;

    public JSONObject json = null;
    /**
     * 回應結果代碼: 0 成功, 1 取得資料失敗, 101 json 解析失敗
     */
    public int code = -1;

    public int kind = 1;

    public int format = 0;

    /**
     * Holds the caller's URL without the common params.
     */
    public String key = null;

    /**
     * Set from executeRequest's type argument.
     */
    public int index = 0;

    /**
     * 註冊欄位,可儲存並傳出 client 設定的任何值, 形式上為 Object
     */
    public Object extra = null;

    public static RequestResult create(final byte[] value, final int kind, final int format, final String key, final int index, final Object extra) {
        RequestResult result = new RequestResult();
        result.data = value;
        result.kind = kind;
        result.format = format;
        result.key = key;
        result.index = index;
        result.extra = extra;
        return result;
    }
}
