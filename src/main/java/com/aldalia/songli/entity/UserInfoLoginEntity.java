/*
 * Holds the login result: session token, numeric user id, name, mobile, and a resolved string.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 登录接口 返回数据
 */
public class UserInfoLoginEntity implements Serializable {

    /**
     * userId : 37
     */

    public String token;
    public int userId;
    public String userName;
    public String userMobile;
    public String resolved;
}
