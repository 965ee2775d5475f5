/*
 * Sends form POST requests and multipart file uploads through OkHttp and reports the outcome
 * through OnClientListener. post and upload both call onBefore, then onReady with the parameter
 * object. They then write default fields, flatten each entry into a form field and enqueue the
 * request on a shared client. Network results reach onEnd or onError on OkHttp's worker threads,
 * not on the calling thread.
 */
package com.ralvovia.sgframelibrary.net;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SgHttpClient {
    /*客户端*/
    private static OkHttpClient s_client = null;

    /**
     * Built on the first call with 10 s connect and write timeouts and a 30 s read timeout, then
     * reused by later post and upload calls.
     */
    public static OkHttpClient getClient() {
        if (s_client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10L, TimeUnit.SECONDS);//连接超时
            builder.writeTimeout(10L, TimeUnit.SECONDS);//写入超时
            builder.readTimeout(30L, TimeUnit.SECONDS);//读取超时
            s_client = builder.build();
        }
        return s_client;
    }

    /**
     * Builds a separate client with the same timeouts on each call. post and upload do not use it.
     */
    public static OkHttpClient getNewClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);//连接超时
        builder.writeTimeout(10L, TimeUnit.SECONDS);//写入超时
        builder.readTimeout(30L, TimeUnit.SECONDS);//读取超时
        return builder.build();
    }

    /*
     * 处理Post请求
     */
    public interface OnClientListener {
        void onBefore();

        /**
         * Receives the object that will be sent, after a null param has been replaced by an empty
         * one. Keys added here are sent, but platform and timestamp, written afterwards, overwrite
         * keys with the same names.
         */
        void onReady(JSONObject params);

        /**
         * The listener owns the response and must close it. Only when no listener is given does
         * the client close it.
         */
        void onEnd(Call call, Response response);

        /**
         * Both arguments are null when the request could not be enqueued at all, as opposed to
         * failing on the network.
         */
        void onError(Call call, IOException e);
    }

    public static void post(String url, JSONObject param, OnClientListener onClientListener) {
        if (onClientListener != null) {
            onClientListener.onBefore();
        }

        FormBody.Builder builder = new FormBody.Builder();
        if (param == null) {
            param = new JSONObject();
        }
        if (onClientListener != null) {
            onClientListener.onReady(param);
        }
        /*处理默认参数*/
        try {
            // put replaces existing keys, so these defaults win over values from the caller. The
            // caller's own JSONObject is changed in place and keeps them after the call. timestamp
            // is the current time in milliseconds.
            param.put("platform", "2");
            long val = System.currentTimeMillis();
            param.put("timestamp", val);
        } catch (Exception e) {
        }
        /*参数赋值到表单*/
        Iterator<String> iterator = param.keys();
        // Strings are sent as is, booleans as "1" or "0", and anything else through toString, e.g.
        // an Integer 42 becomes "42". A key whose read throws is skipped without stopping the
        // loop.
        while (iterator.hasNext()) {
            try {
                String jsonKey = iterator.next();
                Object jsonValue = param.get(jsonKey);
                if (jsonValue instanceof String) {
                    builder.add(jsonKey, (String) jsonValue);
                } else if (jsonValue instanceof Boolean) {
                    builder.add(jsonKey, ((Boolean) jsonValue) ? "1" : "0");
                } else {
                    builder.add(jsonKey, jsonValue.toString());
                }
            } catch (Exception e) {
            }
        }
        /*发送请求*/
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        try {
            // enqueue returns at once; neither callback runs on the calling thread.
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (onClientListener != null)
                        onClientListener.onError(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (onClientListener != null)
                        onClientListener.onEnd(call, response);
                    else
                        response.close();
                }
            });
        } catch (Exception e) {
            if (onClientListener != null)
                onClientListener.onError(null, null);
        }
    }

    /*
     * 处理上传文件请求
     */
    public interface OnProgressListener {
        void onProgress(long number, long alNumber);
    }

    /**
     * Follows the same flow as post, with a multipart form whose first part is the file. Its
     * defaults are platform "1", timestamp and version "0.1".
     */
    public static void upload(String url, JSONObject param, File file, String contentType,
                              OnClientListener onClientListener, final OnProgressListener onProgressListener) {
        if (onClientListener != null) {
            onClientListener.onBefore();
        }

        // file must not be null, because its name is read for the Content-Disposition header of
        // the part named "file".
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        /*图片*/
        builder.addPart(
                Headers.of(
                        "Content-Disposition",
                        "form-data; name=\"file\"; filename=\"" + file.getName() + "\""
                ),
                new CountingFileRequestBody(
                        file, contentType, new OnProgressListener() {
                    // The file body reports progress through this adapter, which forwards to
                    // onProgressListener only when one was given, so callers may pass null.
                    @Override
                    public void onProgress(long num, long alNum) {
                        if (onProgressListener != null) {
                            onProgressListener.onProgress(num, alNum);
                        }
                    }
                }
                )
        );

        /*文本参数*/
        if (param == null) {
            param = new JSONObject();
        }
        if (onClientListener != null) {
            onClientListener.onReady(param);
        }
        /*处理默认参数*/
        try {
            // These overwrite any platform or version the caller set, so an upload always sends
            // version "0.1".
            param.put("platform", "1");
            long val = System.currentTimeMillis();
            param.put("timestamp", val);
            param.put("version", "0.1");
        } catch (Exception e) {
        }
        /*参数赋值到表单*/
        Iterator<String> iterator = param.keys();
        while (iterator.hasNext()) {
            try {
                String jsonKey = iterator.next();
                Object jsonValue = param.get(jsonKey);
                if (jsonValue instanceof String) {
                    builder.addFormDataPart(jsonKey, (String) jsonValue);
                } else if (jsonValue instanceof Boolean) {
                    builder.addFormDataPart(jsonKey, ((Boolean) jsonValue) ? "1" : "0");
                } else {
                    builder.addFormDataPart(jsonKey, jsonValue.toString());
                }
            } catch (Exception e) {
            }
        }
        /*发送请求*/
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        try {
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (onClientListener != null)
                        onClientListener.onError(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (onClientListener != null)
                        onClientListener.onEnd(call, response);
                    else
                        response.close();
                }
            });
        } catch (Exception e) {
            if (onClientListener != null)
                onClientListener.onError(null, null);
        }
    }
}
