/*
 * Holds one page of received gift orders; each node gives the order number, time, a state code
 * with its display text, and a manifest of product lines with name, size, color, price, serial and
 * quantity.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我收到礼品列表 返回数据
 */
public class MyGetPresentListEntity implements Serializable{

    /**
     * nodes : [{"orderNo":"IU030001042","addTime":"2016/3/7 14:46:54","manifest":[{"productName":"产品名称","sizeName":"尺寸","colorName":"颜色","price":"单价","productSerial":"货号","quantity":1}]}]
     * page : 1
     * recordCount : 1
     * maxPage : 1
     */

    public String page;
    public int recordCount;
    public int maxPage;
    public int iCount;
    public List<NodesBean> nodes;

    public static class NodesBean {
        /**
         * orderNo : IU030001042
         * addTime : 2016/3/7 14:46:54
         * manifest : [{"productName":"产品名称","sizeName":"尺寸","colorName":"颜色","price":"单价","productSerial":"货号","quantity":1}]
         */

        public String orderNo;
        public String addTime;
        public int state;
        public String stateText;
        public List<ManifestBean> manifest;

        public static class ManifestBean {
            /**
             * productName : 产品名称
             * sizeName : 尺寸
             * colorName : 颜色
             * price : 单价
             * productSerial : 货号
             * quantity : 1
             */

            public String productImage1;
            public String productName;
            public String sizeName;
            public String colorName;
            public String price;
            public String productSerial;
            public int quantity;
        }
    }
}
