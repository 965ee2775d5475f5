/*
 * Parses a login response into the user id, name, mobile number, token and the 0/1 real-name flag.
 * Every field must read without a JSONException, or the whole result is null. data must be
 * non-null, since no check guards it.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * Model：UserLogin-登录
 *
 */
public class UserLoginModel extends SgModel {
    /**用户id*/
    public int userId;

    /**用户姓名*/
    public String userName;

    /**用户手机*/
    public String userMobile;

    /**授权凭证*/
    public String token;

    /**是否实名认证，0：未实名 1：已实名*/
    public int resolved;

    public static UserLoginModel toModel(JSONObjectProxy data) {
        UserLoginModel model = new UserLoginModel();
        try {
            model.userId = data.getInt("userId");

            model.userName = data.getString("userName");

            model.userMobile = data.getString("userMobile");

            model.token = data.getString("token");

            model.resolved = data.getInt("resolved");

        } catch (JSONException e) {
            model = null;
        }
        return model;
    }
}
