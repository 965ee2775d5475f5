/*
 * Parses text into a JSONObjectProxy; malformed or non-object text throws JSONException.
 */
package com.ralvovia.sgframelibrary.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static JSONObjectProxy parser(String json) throws JSONException {
        return new JSONObjectProxy(new JSONObject(json));
    }
}
