/*
 * Parses a login result from a JSON object into a model: user id, name, mobile number and token.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class UserLoginModel extends SgModel {

    public int userId;
    public String userName;
    public String userMobile;
    public String token;


    public static UserLoginModel ToModel(JSONObjectProxy data) {
        UserLoginModel userLoginModel = new UserLoginModel();
        // The fields are read in order, and a JSONException from any of them discards the partly
        // filled model and returns null.
        try{
            userLoginModel.userId = data.getInt("userId");
            userLoginModel.userName = data.getString("userName");
            userLoginModel.userMobile = data.getString("userMobile");
            userLoginModel.token = data.getString("token");
        }catch (JSONException e){
            userLoginModel = null;
        }
        return userLoginModel;
    }


}
