package com.aldalia.songli.volley;

import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text params and file params of one request, in the order they were put.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, File file) {
        files.put(key, file);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    /**
     * Appends the text params as a query, e.g. "a.php" gives "a.php?act=1&m=138".
     */
    public String addGetParams(String url) {
        String query = toString();
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The text params form-encoded in UTF-8.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }
}
