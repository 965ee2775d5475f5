/*
 * Parses the payToken string from a JSON object, returning null when the input is null or when
 * reading the field throws.
 */
package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * @类描述 获取 用于支付宝支付时向阿里平台发送请求的token
 */
public class SgAlipayModel extends SgModel {
    /**
     * 获取 用于支付宝支付时向阿里平台发送请求的token
     */
    public String payToken;

    /**
     * <pre>
     *     JSON解析
     * </pre>
     */
    public static SgAlipayModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }
        SgAlipayModel model = new SgAlipayModel();

        try {
            model.payToken = data.getString("payToken");

        } catch (Exception e) {
            // Any exception, not only a JSON one, discards the model, so callers never see a
            // partly read token.
            return null;
        }
        return model;
    }
}
