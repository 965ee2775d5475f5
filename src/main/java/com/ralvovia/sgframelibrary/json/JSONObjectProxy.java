/*
 * Wraps an org.json object. The plain getters throw JSONException for missing or mistyped values,
 * while the OrNull and default variants return null or the given default. Nested objects and
 * arrays come back wrapped in the proxy types.
 */
package com.ralvovia.sgframelibrary.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectProxy {

    private final JSONObject mObject;

    public JSONObjectProxy(JSONObject object) {
        mObject = object;
    }

    public boolean has(String name) {
        return mObject.has(name);
    }

    public Object get(String name) throws JSONException {
        return mObject.get(name);
    }

    public int getInt(String name) throws JSONException {
        return mObject.getInt(name);
    }

    public String getString(String name) throws JSONException {
        return mObject.getString(name);
    }

    public String getStringOrNull(String name) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give null
        // instead of the text "null".
        if (mObject.isNull(name)) {
            return null;
        }
        return mObject.optString(name, null);
    }

    public int getIntegerValue(String name, int def) {
        // optInt also converts numeric strings, so "12" gives 12. A missing or non-numeric value
        // gives def.
        return mObject.optInt(name, def);
    }

    public JSONObjectProxy getJSONObject(String name) throws JSONException {
        return new JSONObjectProxy(mObject.getJSONObject(name));
    }

    public JSONObjectProxy getJSONObjectOrNull(String name) {
        JSONObject object = mObject.optJSONObject(name);
        return object == null ? null : new JSONObjectProxy(object);
    }

    public JSONArrayProxy getJSONArray(String name) throws JSONException {
        return new JSONArrayProxy(mObject.getJSONArray(name));
    }

    public JSONArrayProxy getJSONArrayOrNull(String name) {
        JSONArray array = mObject.optJSONArray(name);
        return array == null ? null : new JSONArrayProxy(array);
    }
}
