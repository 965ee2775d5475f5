/*
 * Signals that no network connection is open, carrying a message that is shown to users as is.
 */
package com.aldalia.songli.volley;

import com.android.volley.VolleyError;

/**
 * 网络没有连接错误
 *
 */
public class ConnectNoOpenError extends VolleyError {


    public ConnectNoOpenError(String exceptionMessage) {
        super(exceptionMessage);
    }

    private static final long serialVersionUID = 1L;
}
