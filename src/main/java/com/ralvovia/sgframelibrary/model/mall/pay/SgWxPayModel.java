/*
 * Parses the seven string parameters a WeChat Pay request needs from a JSON object. A null input,
 * or any exception while reading a field, yields null instead of a partly filled model. Callers
 * therefore get a model only after all seven reads have completed.
 */
package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * @类描述 获取 微信支付的参数信息
 */
public class SgWxPayModel extends SgModel {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String sPackage;
    public String noncestr;
    public String timestamp;
    public String sign;

    /**
     * <pre>
     *     JSON解析
     * </pre>
     */
    public static SgWxPayModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }
        SgWxPayModel model = new SgWxPayModel();

        try {
            model.appId = data.getString("appId");
            model.partnerId = data.getString("partnerId");
            model.prepayId = data.getString("prepayId");
            model.sPackage = data.getString("sPackage");
            model.noncestr = data.getString("noncestr");
            model.timestamp = data.getString("timestamp");
            model.sign = data.getString("sign");


        } catch (Exception e) {
            return null;
        }
        return model;
    }
}
