package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 获取微信支付参数 返回数据
 */
public class WXPayEntity implements Serializable {
    public String appId; // 合作者身份ID
    public String noncestr; // 随机码
    public String timestamp; // 时间戳

    /**
     * The field is named sPackage because package is a reserved word in Java.
     */
    public String sPackage; // 扩展字段,这里固定填写Sign=WXPay
    public String partnerId; // 商家向财付通申请的商家id
    public String prepayId; // 支付会话ID

    public String sign; // 签名
}
