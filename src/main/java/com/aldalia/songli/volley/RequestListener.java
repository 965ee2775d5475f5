/*
 * Callback pair that receives a request's decoded body or its Volley error.
 */
package com.aldalia.songli.volley;

import com.android.volley.VolleyError;

public interface RequestListener {

	public void requestSuccess(String response);

	public void requestError(VolleyError error);

}
