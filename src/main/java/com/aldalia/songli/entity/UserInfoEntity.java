/*
 * Holds the user's profile: names, picture, birthday, gender code, location, and balance as a
 * string.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 获取用户资料 返回数据
 */
public class UserInfoEntity implements Serializable{
    /**
     * birthday : 1990-05-21
     * gender : 1 //1:男性，2：女性
     * location : 日本
     */

    public String userName;
    public String nickname;
    public String userPic;
    public String birthday;
    public int gender;
    public String location;
    public String balance;
}
