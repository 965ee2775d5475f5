/*
 * Holds the detail of one gift the user received: time, giver name, tracking number, wishes text,
 * a state code with display text, and the product manifest.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我接收礼品详情 返回数据
 */
public class MyReceivePresentDetailEntity implements Serializable{

    /**
     * addTime : 2016/3/7 12:07:54
     * wishes : VzsqMqYXp9vLultIi4S3KFTcCQPjR...
     * state : 5
     * stateText : 已签收
     * manifest : [{"productName":"VWP-8421","sizeName":"单一尺寸","colorName":"黑色","price":"","productID":"17","productSerial":"SW20160226001","quantity":1}]
     */

    public String addTime;
    /**
     * Carries no order number, unlike the received-gift order detail.
     */
    public String giverName;
    public String trackingNumber;
    public String wishes;
    public int state;
    public String stateText;
    public List<ManifestBean> manifest;

    public static class ManifestBean {
        /**
         * productName : VWP-8421
         * sizeName : 单一尺寸
         * colorName : 黑色
         * price :
         * productID : 17
         * productSerial : SW20160226001
         * quantity : 1
         */

        public String productImage1;
        public String productName;
        public String sizeName;
        public String colorName;
        public String price;
        /**
         * Product id as a String, separate from the serial.
         */
        public String productID;
        public String productSerial;
        public int quantity;
    }
}
