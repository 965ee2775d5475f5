/*
 * Volley request that sends a RequestParams body and passes the raw response bytes to its listener
 * unchanged. isMultipart decides the format from whether any file was put, and both
 * getBodyContentType and getBody ask it, so the header and the body agree. The multipart body
 * lists every text part, then every file part, in the order they were put, and ends with the
 * closing boundary.
 */
package com.aldalia.songli.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Hands the raw response body to the listener. The params go form-encoded, or as
 * multipart/form-data when a file was put.
 */
public class ByteArrayRequest extends Request<byte[]> {

    /**
     * Fixed for every request and used both in the Content-Type header and between the parts.
     */
    private static final String BOUNDARY = "----SongliFormBoundary7MA4YWxk";
    private final RequestParams params;
    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, RequestParams params,
                            Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        // API answers depend on the params, not only the URL
        setShouldCache(false);
    }

    private boolean isMultipart() {
        return params != null && !params.getFiles().isEmpty();
    }

    @Override
    public String getBodyContentType() {
        if (isMultipart()) {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (params == null) {
            // No params means no body at all, though the content type still says form-encoded.
            return null;
        }
        try {
            if (!isMultipart()) {
                return params.toString().getBytes("UTF-8");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                // Text values are written raw, not form-encoded; e.g. act=1 gives a part named act
                // whose content is 1 followed by CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : params.getFiles().entrySet()) {
                File file = entry.getValue();
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies the file in 8 KB chunks until read returns -1 at end of file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally, so a failed write does not leave the file open.
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary with a trailing -- marks the last part.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (IOException e) {
            // the request fails through the error listener
            throw new AuthFailureError(e.toString());
        }
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body bytes are passed on as they are, with no charset decoding.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
