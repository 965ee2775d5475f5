/*
 * Parses a user's profile from a JSON object into a model: picture, user name, nickname, gender,
 * birthday and the resolved value. Null input gives null.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class UserPersonalModel extends SgModel {

    /**
     * 用户头像
     */
    public String userPic;
    /**
     * 用户名
     */
    public String  userName;
    /**
     * 用户昵称
     */
    public String nickname;

    /**
     * 用户性别
     */
    public int gender;

    /**
     * 用户生日
     */
    public String  birthday;

    public int resolved;


    public static UserPersonalModel toModel(JSONObjectProxy data) {
        UserPersonalModel userPersonalModel;
        if (data == null) {
            userPersonalModel = null;
        } else {
            userPersonalModel = new UserPersonalModel();
            // All six reads must succeed; a JSONException from any one of them gives null rather
            // than a partly filled profile. gender and resolved are read as ints, and the other
            // four as strings.
            try{
                userPersonalModel.userPic = data.getString("userPic");
                userPersonalModel.userName = data.getString("userName");
                userPersonalModel.nickname = data.getString("nickname");
                userPersonalModel.gender = data.getInt("gender");
                userPersonalModel.birthday = data.getString("birthday");
                userPersonalModel.resolved = data.getInt("resolved");
            }catch (JSONException e){
                userPersonalModel = null;
            }
        }
        return userPersonalModel;
    }


}
