package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取提现方式列表 返回数据
 */
public class CashTypeEntity implements Serializable {

    /**
     * methodId : 1 //提现方式标识
     * methodType : 0 // 提现方式类型。0:支付宝方式；1：银行卡方式
     * account : 133 // 账号
     * payee : 去玩法 // 收款人
     * bank : 土地银行 // 开户行
     * isChoose : 0 // 是否默认
     */

    public List<NodesBean> nodes;

    public static class NodesBean implements Serializable {
        public int methodId;
        public int methodType;
        /**
         * account is a String so long card numbers and leading zeros come through intact.
         */
        public String account;
        public String payee;
        public String bank;
        public int isChoose;

    }
}
