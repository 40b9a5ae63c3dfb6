/*
 * Stand-in for OkGo 2's request parameters (com.lzy.okgo.model.HttpParams): text values and files.
 */
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    /**
     * One value per key, so a later put replaces the earlier one, whereas OkGo 2's HttpParams
     * keeps a list per key.
     */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, file);
        }
    }

    public void put(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
            fileParamsMap.putAll(params.fileParamsMap);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParamsMap.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
        }
        for (Map.Entry<String, File> entry : fileParamsMap.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue().getName());
        }
        return sb.toString();
    }
}
