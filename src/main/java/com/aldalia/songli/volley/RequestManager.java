/*
 * Static front for Volley. Each get or post overload builds a ByteArrayRequest, wraps the caller's
 * RequestListener in Volley success and error listeners, tags the request and queues it on one
 * shared queue. Successes reach requestSuccess as a UTF-8 string, and failures reach requestError
 * unchanged. cancelAll drops every request that shares a tag.
 */
package com.aldalia.songli.volley;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.aldalia.songli.common.MyApp;

import java.io.UnsupportedEncodingException;

public class RequestManager {
	private static final String QUERY_START = "?";
	private static final String GET = "getUrl:";
	private static final String POST = "postUrl:";
	private static final String TAG = "HttpRequest";
	/**
	 * Created once when the class loads, from the application context, and shared by every
	 * request.
	 */
	public static RequestQueue mRequestQueue = Volley.newRequestQueue(MyApp.getContext());
	
	private RequestManager() {
	}

	public static void get(String url, Object tag, RequestListener listener) {
		get(url, tag, null, listener);
	}
	
	/**
	 * Uses "" as the tag, so cancelAll("") also cancels requests sent this way.
	 */
	public static void get(String url, RequestParams params, RequestListener listener) {
		get(url, "", params, listener);
	}
	
	public static void get(String url, Object tag, RequestParams params, RequestListener listener) {
		// For GET the parameters are folded into the URL, and params is still passed to the
		// request as well.
		String url_ = params == null ? url : params.addGetParams(url);
		ByteArrayRequest request = new ByteArrayRequest(Request.Method.GET, url_,params, responseListener(listener),
				responseError(listener));
		addRequest(request, tag);
		Log.d(TAG, GET + url_);
	}

	public static void post(String url, Object tag, RequestListener listener) {
		post(url, tag, null, listener);
	}

	public static void post(String url, Object tag, RequestParams params, RequestListener listener) {
		ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, url, params,
				responseListener(listener), responseError(listener));
		addRequest(request, tag);
		// Only the log line shows the parameters after "?"; the request itself is built with the
		// bare url.
		Log.d(TAG, POST + url + (params == null ? "" : QUERY_START + params.toString()));
	}
	
	public static void post(String url, RequestParams params, RequestListener listener) {
		post(url, "", params, listener);
	}

	/**
	 * With a null tag the request stays untagged, so cancelAll cannot reach it by tag.
	 */
	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
		// Every request gets a 10000 ms timeout, zero retries and a backoff multiplier of 1.0, so
		// a single timeout fails it at once.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	protected static Response.Listener<byte[]> responseListener(final RequestListener listener) {
		return new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				// If decoding throws, data stays null and requestSuccess receives null.
				String data = null;
				try {
					data = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				listener.requestSuccess(data);
			}
		};
	}

	protected static Response.Listener<String> responseListenerString(final RequestListener listener) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.requestSuccess(response);
			}
		};
	}


	protected static Response.ErrorListener responseError(final RequestListener listener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.requestError(error);
			}
		};
	}

}
