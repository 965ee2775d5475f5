/*
 * Holds the user's token, name, mobile and id in one lazily created instance, loaded from shared
 * preferences on the first getInstance. The user counts as logged in only when the token is
 * non-empty. Setters and clear change memory only and return the instance for chaining. save must
 * follow them to persist the change, so a logout that should outlast a restart needs
 * clear().save().
 */
package com.aldalia.songli;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.common.SgCommonUtil;

/**
 * 实现流程： 1根据token判断是否登陆 2保存登陆凭证和最后登陆用户
 * 
 */
public class LoginUserBase {
	private static LoginUserBase s_instance;

	private String mToken;

	private String mUserName;

	private String mUserMobile;

	private int mUserId;

	public LoginUserBase() {

	}

	public static LoginUserBase getInstance() {
		if (s_instance == null) {
			s_instance = new LoginUserBase();
			// Missing keys default to "" and 0, so a fresh install reads as logged out.
			s_instance.mToken = SgCommonUtil.getSgSharedPreferences().getString(
					"sgUserToken", "");
			s_instance.mUserName = SgCommonUtil.getSgSharedPreferences()
					.getString("sgUserName", "");
			s_instance.mUserMobile = SgCommonUtil.getSgSharedPreferences()
					.getString("sgUserMobile", "");
			s_instance.mUserId = SgCommonUtil.getSgSharedPreferences().getInt(
					"sgUserId", 0);
		}
		return s_instance;
	}

	public boolean isLogin() {
		return !TextUtils.isEmpty(mToken);
	}

	public static boolean hasLogin() {
		return getInstance().isLogin();
	}

	public LoginUserBase setToken(String token) {
		mToken = token;
		return this;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserName() {
		return mUserName;
	}

	public LoginUserBase setUserName(String name) {
		mUserName = name;
		return this;
	}

	public int getUserId() {
		return mUserId;
	}

	public LoginUserBase setUserId(int id) {
		mUserId = id;
		return this;
	}

	public String getUserMobile() {
		return mUserMobile;
	}

	public LoginUserBase setUserMobile(String mobile) {
		mUserMobile = mobile;
		return this;
	}

	public LoginUserBase save() {
		// commit writes all four keys in a single synchronous edit.
		SgCommonUtil.getSgSharedPreferences().edit()
				.putString("sgUserToken", mToken)
				.putString("sgUserName", mUserName)
				.putString("sgUserMobile", mUserMobile)
				.putInt("sgUserId", mUserId).commit();
		return this;
	}

	public LoginUserBase clear() {
		mToken = "";
		mUserName = "";
		mUserMobile = "";
		mUserId = 0;
		return this;
	}
}
