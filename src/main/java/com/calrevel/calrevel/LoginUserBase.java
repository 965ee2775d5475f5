/*
 * Process-wide holder of the logged-in user's token, id, name and mobile, loaded from the
 * library's shared preferences on first access. Setters change only memory and return this for
 * chaining. save writes all four fields back, so clear followed by save logs the user out
 * persistently.
 */
package com.calrevel.calrevel;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.common.SgCommonUtil;

public class LoginUserBase {
    // 单例对象.
    private static LoginUserBase s_instance;

    public static LoginUserBase getInstance() {
        if (s_instance == null) {
            s_instance = new LoginUserBase();
            // Missing keys give empty strings and an id of 0, which isLogin treats as logged out.
            s_instance.mToken = SgCommonUtil.getSgSharedPreferences().getString("sgUserToken", "");
            s_instance.mUserName = SgCommonUtil.getSgSharedPreferences().getString("sgUserName", "");
            s_instance.mUserMobile = SgCommonUtil.getSgSharedPreferences().getString("sgUserMobile", "");
            s_instance.mUserId = SgCommonUtil.getSgSharedPreferences().getInt("sgUserId", 0);
        }
        return s_instance;
    }

    private String mToken;
    private int mUserId;
    private String mUserName;
    private String mUserMobile;

    public boolean isLogin() {
        // Logged in means a non-null, non-empty token; name, mobile and id are not checked.
        return !TextUtils.isEmpty(this.mToken);
    }

    public static boolean hasLogin() {
        return getInstance().isLogin();
    }

    public LoginUserBase setToken(String token) {
        this.mToken = token;
        return this;
    }

    public String getToken() {
        return this.mToken;
    }

    public String getUserName() {
        return this.mUserName;
    }

    public LoginUserBase setUserName(String name) {
        this.mUserName = name;
        return this;
    }

    public int getUserId() {
        return this.mUserId;
    }

    public LoginUserBase setUserId(int id) {
        this.mUserId = id;
        return this;
    }

    public String getUserMobile() {
        return this.mUserMobile;
    }

    public LoginUserBase setUserMobile(String mobile) {
        this.mUserMobile = mobile;
        return this;
    }

    public LoginUserBase save() {
        // commit writes synchronously on the calling thread.
        SgCommonUtil.getSgSharedPreferences().edit().putString("sgUserToken", this.mToken).putString("sgUserName", this.mUserName)
                .putString("sgUserMobile", this.mUserMobile).putInt("sgUserId", this.mUserId).commit();
        return this;
    }

    /**
     * Resets only the in-memory values; the stored ones remain until save runs.
     */
    public LoginUserBase clear() {
        this.mToken = "";
        this.mUserName = "";
        this.mUserMobile = "";
        this.mUserId = 0;
        return this;
    }


}
