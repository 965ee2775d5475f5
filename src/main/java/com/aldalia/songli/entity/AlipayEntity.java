/*
 * Holds the single payment token returned for an Alipay payment.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 获取支付宝支付参数 返回数据
 */
public class AlipayEntity implements Serializable {
    public String payToken;
}
