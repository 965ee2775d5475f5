package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 获取批量赠送订单 返回数据
 */
public class OrderEntity implements Serializable {
    public String orderNo;
    /**
     * payMoney is decimal text; parse it before any arithmetic or comparison.
     */
    public int hasPay; //是否可以支付 0：可以，1：待定，2：不可以
    public String payMoney; //支付总金额
}
