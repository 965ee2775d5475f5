/*
 * Wraps an org.json array and returns object elements wrapped as JSONObjectProxy.
 */
package com.ralvovia.sgframelibrary.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayProxy {

    private final JSONArray mArray;

    public JSONArrayProxy(JSONArray array) {
        mArray = array;
    }

    public int length() {
        return mArray.length();
    }

    /**
     * Throws JSONException when the index is out of range or the element is not an object.
     */
    public JSONObjectProxy getJSONObject(int index) throws JSONException {
        return new JSONObjectProxy(mArray.getJSONObject(index));
    }

    public JSONObjectProxy getJSONObjectOrNull(int index) {
        // optJSONObject gives null instead of throwing when the index is out of range or the
        // element is not an object.
        JSONObject object = mArray.optJSONObject(index);
        return object == null ? null : new JSONObjectProxy(object);
    }

    public String getString(int index) throws JSONException {
        return mArray.getString(index);
    }
}
