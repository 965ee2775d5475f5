/*
 * Starts an asynchronous GET of the URL on SgHttpClient's new client. The callback runs on
 * OkHttp's worker thread.
 */
package com.ralvovia.sgframelibrary.service.sige;

import com.ralvovia.sgframelibrary.net.SgHttpClient;

import okhttp3.Callback;
import okhttp3.Request;

public class SgDownService {

    public void download(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        SgHttpClient.getNewClient().newCall(request).enqueue(callback);
    }
}
