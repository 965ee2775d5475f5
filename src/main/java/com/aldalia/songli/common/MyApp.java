/*
 * Application subclass that stores the application context in a static field and opens the private
 * "user" preferences file before the parent startup runs, then registers MainFrameActivity with
 * the frame library. Each getter and setter reads or writes a single key in that file. The setters
 * use apply, so the in-memory value changes at once and the write to disk happens in the
 * background.
 */
package com.aldalia.songli.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldalia.songli.MainApplication;
import com.aldalia.songli.MainFrameActivity;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;

/**
 * Application of the app. The login session and the first-run flag are kept in SharedPreferences.
 */
public class MyApp extends MainApplication {

    /**
     * Static so getContext works without a MyApp reference; it is null until onCreate has run.
     */
    private static Context context;
    private SharedPreferences sp;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        sp = getSharedPreferences("user", MODE_PRIVATE);
        super.onCreate();
        SgCommonUtil.getInstance().setMainFrameActivity(MainFrameActivity.class);
    }

    public static Context getContext() {
        return context;
    }

    public String getToken() {
        // Every string getter returns "" for a missing key, never null.
        return sp.getString("token", "");
    }

    public void setToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    public void setUserId(int userId) {
        sp.edit().putInt("userId", userId).apply();
    }

    public String getUserName() {
        return sp.getString("userName", "");
    }

    public void setUserName(String userName) {
        sp.edit().putString("userName", userName).apply();
    }

    public String getUserPhone() {
        return sp.getString("userPhone", "");
    }

    public void setUserPhone(String userPhone) {
        sp.edit().putString("userPhone", userPhone).apply();
    }

    public String getUserHead() {
        return sp.getString("userHead", "");
    }

    public void setUserHead(String userHead) {
        sp.edit().putString("userHead", userHead).apply();
    }

    /**
     * True until the guide pages have been seen once.
     */
    public boolean getGuideView() {
        return sp.getBoolean("guideView", true);
    }

    public void setGuideView(boolean guideView) {
        sp.edit().putBoolean("guideView", guideView).apply();
    }
}
