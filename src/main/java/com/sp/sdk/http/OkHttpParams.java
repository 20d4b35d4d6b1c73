package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order: form fields for post, the query for get, headers for
 * postHeader.
 */
public class OkHttpParams {
    final Map<String, Object> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    String valueOf(String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
