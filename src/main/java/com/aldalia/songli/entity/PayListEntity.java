/*
 * Holds the payment methods on offer and the amount to pay; each method has type and id codes, a
 * name, an icon and a default flag.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取支付方式列表 返回数据
 */
public class PayListEntity implements Serializable {

    /**
     * nodes : [{"payId":1,"payName":"微信支付","payIcon":"http://xxx.jpg","isChoose":1}]
     * payMoney : 778
     */

    public String payMoney;
    public List<NodesBean> nodes;

    public static class NodesBean implements Serializable {
        public int payType;
        public int payId;
        public String payName;
        public String payIcon;
        public int isChoose;
    }
}
