// Stand-in for OkGo's header set (com.lzy.okgo.model.HttpHeaders).
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }

    /** Read by the request when it builds the call. */
    public Map<String, String> toMap() {
        return headers;
    }
}
