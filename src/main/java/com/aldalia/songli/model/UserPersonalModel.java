/*
 * Parses the personal-profile response: picture, real name, nickname, the integer gender code and
 * the birthday string. A null input, or a JSONException from any of these five reads, returns
 * null.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * Model：UserPersonal-个人信息
 *
 */
public class UserPersonalModel extends SgModel {
    /**头像*/
    public String userPic;
    /**实名，登录后*/
    public String userName;
    /**昵称 ，登录后*/
    public String nickname;
    /**性别:0.未设 1.男 2.女*/
    public int gender;
    /**（生日）用户生日:1986-07-28*/
    public String birthday;
    /**是否实名认证，0：未实名 1：已实名*/
    public int resolved;


    public static UserPersonalModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        UserPersonalModel model = new UserPersonalModel();
        try {
            model.userPic = data.getString("userPic");

            model.userName = data.getString("userName");

            model.nickname = data.getString("nickname");

            // The code is stored as received. Per the field comment, 0 means unset, 1 male and 2
            // female; any other integer is kept unchanged.
            model.gender = data.getInt("gender");

            model.birthday = data.getString("birthday");

        } catch (JSONException e) {
            model = null;
        }
        return model;
    }
}
