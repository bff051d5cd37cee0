// Small replacement, built on OkHttp, for the okgo HTTP library: the request parameters
// (form fields of a POST, query of a GET), kept in insertion order.
package com.ft.sdk.http.okgo.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /** A null key is ignored; a null value is sent as an empty string. */
    public void put(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
