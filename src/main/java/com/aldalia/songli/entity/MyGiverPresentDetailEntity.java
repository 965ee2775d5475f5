/*
 * Holds the detail of one sent gift order: the order header with giver name, wishes, recipient
 * count and amounts, the product manifest, and a circulate list of delivery records. The
 * order-level state sits in orderState, while each circulate entry has its own state.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我赠出礼品信息详情 返回数据
 */
public class MyGiverPresentDetailEntity implements Serializable {

    /**
     * orderNo : IU030000970
     * addTime : 2016/3/3 17:43:35
     * wishes : 祝一切顺利！
     * recipientCount : 3
     * giftSingleAmount : 10
     * giftTotalAmount : 15
     * orderState : 4
     * orderStateText : 活动进行中
     * manifest : [{"productName":"VWP-8471","sizeName":"单一尺寸","colorName":"黑色","price":"","productID":"A170042","productSerial":"A170042","quantity":1}]
     * circulate : [{"trackingNumber":"","state":0,"stateText":"创建成功"}]
     */

    public String orderNo;
    public String addTime;
    public String giverName;
    public String wishes;
    public String recipientCount;
    public String giftSingleAmount;
    public String giftTotalAmount;
    public int orderState;
    public String orderStateText;
    public List<ManifestBean> manifest;
    /**
     * Each entry carries a recipient's name and mobile together with its own tracking number and
     * state.
     */
    public List<CirculateBean> circulate;

    public static class ManifestBean {
        /**
         * productName : VWP-8471
         * sizeName : 单一尺寸
         * colorName : 黑色
         * price :
         * productID : A170042
         * productSerial : A170042
         * quantity : 1
         */

        public String productImage1;
        public String productName;
        public String sizeName;
        public String colorName;
        public String price;
        /**
         * productID and productSerial are separate fields; the sample gives both the same value.
         */
        public String productID;
        public String productSerial;
        public int quantity;
    }

    public static class CirculateBean {
        /**
         * trackingNumber :
         * state : 0
         * stateText : 创建成功
         */

        public String recipientMobile;
        public String recipientName;
        public String trackingNumber;
        public int state;
        public String stateText;
    }
}
