/*
 * Holds one page of withdrawal records with paging counters; each node pairs a numeric state with
 * its display text, and carries the method name, account and payee.
 */
package com.aldalia.songli.entity;

import java.util.List;

/**
 * 获取提现列表 返回数据
 */
public class CashListEntity {

    /**
     * nodes : [{"id":14,"methodName":"支付宝","balance":"-0.66","addTime":"2016/6/13 14:36:49","state":1,"stateText":"不成功"}]
     * page : 1
     * recordCount : 1
     * maxPage : 1
     */

    public int iCount;
    public String page;
    public int recordCount;
    public int maxPage;
    public List<NodesBean> nodes;

    public static class NodesBean {
        /**
         * id : 14
         * methodName : 支付宝
         * balance : -0.66
         * addTime : 2016/6/13 14:36:49
         * state : 1
         * stateText : 不成功
         */

        public int id;
        public String account;
        public String methodName;
        public String payee;
        /**
         * Amount is kept as text, and the sample shows a negative value, so parsing has to accept
         * a sign.
         */
        public String balance;
        public String addTime;
        public int state;
        public String stateText;
    }
}
