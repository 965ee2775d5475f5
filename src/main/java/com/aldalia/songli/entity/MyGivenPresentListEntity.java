/*
 * Holds one page of gift orders the user sent; each node carries the order number and time, an
 * order state with display text, the recipient count, per-gift and total amounts, and the products
 * in the manifest.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我赠出的礼品信息列表
 */
public class MyGivenPresentListEntity implements Serializable {

    /**
     * orderNo : IU030000988
     * addTime : 2016/3/4 16:17:04
     * orderState : 2
     * orderStateText : 待配送
     * recipientCount : 2
     * giftSingleAmount : 11
     * giftTotalAmount : 22
     * manifest : [{"productName":"VWT-8451","sizeName":"单一尺寸","colorName":"黑色","price":"","productSerial":"A170022","quantity":1}]
     */

    public int maxPage;
    public String page;
    public int recordCount;
    public List<NodesBean> nodes;

    public static class NodesBean {
        public String orderNo;
        public String addTime;
        /**
         * Named orderState here, unlike state in the received-gift lists.
         */
        public int orderState;
        public String orderStateText;
        /**
         * Counts and amounts are strings; in the sample, 2 recipients at 11 each go with a total
         * of 22.
         */
        public String recipientCount;
        public String giftSingleAmount;
        public String giftTotalAmount;
        public List<ManifestBean> manifest;

        public static class ManifestBean {
            /**
             * productName : VWT-8451
             * sizeName : 单一尺寸
             * colorName : 黑色
             * price :
             * productSerial : A170022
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
