/*
 * Holds the detail of one received gift order: order number, time and state, the consignee's
 * contact and address, logistics number and company, region ids, and the product manifest. All
 * fields are public, and setManifest is the only method.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我收到礼品详情 返回数据
 */
public class MyGetPresentDetailEntity implements Serializable {

    /**
     * orderNo : IU030001271
     * addTime : 2016/3/11 15:01:48
     * state : 5
     * stateText : 已签收
     * phone :
     * postCode :
     * address :
     * logisticsCompany : 顺丰速运
     * cityId : 1079
     * provinceId : 19
     * districtId : 1080
     * townId : 99999
     * manifest : [{"productName":"VWP-8421","sizeName":"单一尺寸","colorName":"黑色","price":"","productSerial":"SW20160226001","quantity":1}]
     */

    public String orderNo;
    public String addTime;
    public int state;
    public String stateText;
    public String consignee;
    public String phone;
    public String postCode;
    public String address;
    public String logisticsNumber;
    public String logisticsCompany;
    /**
     * Region ids only; this response carries no region names.
     */
    public int cityId;
    public int provinceId;
    public int districtId;
    public int townId;
    public List<ManifestBean> manifest;

    /**
     * Stores the given list reference itself, so later changes to that list show through manifest.
     */
    public void setManifest(List<ManifestBean> manifest) {
        this.manifest = manifest;
    }

    public static class ManifestBean {
        /**
         * productName : VWP-8421
         * sizeName : 单一尺寸
         * colorName : 黑色
         * price :
         * productSerial : SW20160226001
         * quantity : 1
         */

        public String productImage1;
        public String productName;
        public String sizeName;
        public String colorName;
        public String price;
        public String productSerial;
        public int quantity;
        /**
         * Product id is kept as a String here.
         */
        public String productID;
    }
}
