/*
 * Maps a Volley failure to a user-facing message. Timeouts and HTTP 408 give the timeout text, and
 * ConnectNoOpenError gives its own message. Anything else gives the server-error default.
 */
package com.aldalia.songli.volley;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HandleVolleyError {

    public static String handlerError(VolleyError error) {
        String str = "内部服务器错误！";
        if (error instanceof TimeoutError) {
            str = "请求超时,请检查网络";
        } else if (error instanceof ConnectNoOpenError) {
            str = error.getMessage();
        } else {
            if (error.networkResponse != null && error.networkResponse.statusCode == 408) {
                str = "请求超时,请检查网络";
            }
        }
        return str;
    }
}
