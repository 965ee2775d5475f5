/*
 * Holds one page of received gifts; each node has a time, a state code with display text, the
 * giver's name, a tracking number, and a product manifest.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我收到的礼品列表 返回数据
 */
public class MyReceivePresentListEntity implements Serializable {

    /**
     * nodes : [{"orderNo":"IU030001047","addTime":"2016/3/7 14:50:41","state":3,"stateText":"配送中","trackingNumber":"","manifest":[{"productName":"VDB-KV001","sizeName":"单一尺寸","colorName":"黑色","price":"0","productSerial":"KV001","quantity":5}]}]
     * page : 1
     * recordCount : 1
     * maxPage : 1
     */

    public String page;
    public int recordCount;
    public int maxPage;
    public List<NodesBean> nodes;

    public static class NodesBean {
        /**
         * addTime : 2016/3/7 14:50:41
         * state : 3
         * stateText : 配送中
         * trackingNumber :
         * manifest : [{"productName":"VDB-KV001","sizeName":"单一尺寸","colorName":"黑色","price":"0","productSerial":"KV001","quantity":5}]
         */

        public String addTime;
        public int state;
        public String stateText;
        public String giverName;
        /**
         * Can be an empty string, as in the sample.
         */
        public String trackingNumber;
        public List<ManifestBean> manifest;

        public static class ManifestBean {
            /**
             * productName : VDB-KV001
             * sizeName : 单一尺寸
             * colorName : 黑色
             * price : 0
             * productSerial : KV001
             * quantity : 5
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
