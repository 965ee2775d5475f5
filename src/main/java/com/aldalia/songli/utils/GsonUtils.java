package com.aldalia.songli.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for all parsing.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
