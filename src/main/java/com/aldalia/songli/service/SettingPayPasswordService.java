/*
 * Sends the two payment-password requests, checking a verification code (act 2) and setting the
 * password (act 3), to one endpoint. Replies use the base parser, since toModel is not overridden
 * here.
 */
package com.aldalia.songli.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class SettingPayPasswordService extends SgService {
    private final String API_URI = "/client/User/JsonSettingPayPassword.php";
    protected int act = 0;

    /**
     * 校验验证码
     * @param l
     */
    public void checkVCode(OnServiceListener l) {
        act = 2;
        addParam("act","2");
        super.post(SgServiceConfig.baseUrl+API_URI, l);
    }

    /**
     * 设置支付密码
     * @param l
     */
    public void setPassword(OnServiceListener l) {
        act = 3;
        addParam("act","3");
        super.post(SgServiceConfig.baseUrl+API_URI, l);
    }
}
