/*
 * Holds one page of the user's gift bags; each node has an id, a time, a type code with display
 * text, a default flag, and a manifest of products with cost and sale price.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的礼品信息列表 返回数据
 */
public class MyPresentListEntity implements Serializable {

    /**
     * id : 10
     * addTime : 2016/3/7 11:48:39
     * manifest : [{"productName":"VMN-6401","sizeName":"单一尺寸","colorName":"蓝色","costprice":"0","price":"10","productID":"A170032","productSerial":"A170032","quantity":10}]
     */

    public String page;
    public int recordCount;
    public int maxPage;
    public int iCount;
    public List<NodesBean> nodes;

    public static class NodesBean implements Serializable {
        /**
         * Numeric id, unlike the string order numbers used in the gift order lists.
         */
        public int id;
        public String addTime;
        public List<ManifestBean> manifest;

        public int type; // 礼品袋类型。0:默认礼袋；1：特殊礼袋
        public String typeText;
        public int isChoose; // 是否默认1:默认；0:否

        public static class ManifestBean implements Serializable {
            /**
             * productName : VMN-6401
             * sizeName : 单一尺寸
             * colorName : 蓝色
             * costprice : 0
             * price : 10
             * productID : A170032
             * productSerial : A170032
             * quantity : 10
             */

            public String productImage1;
            public String productName;
            public String sizeName;
            public String colorName;
            /**
             * Cost price and sale price are separate strings; the sample gives 0 and 10.
             */
            public String costprice;
            public String price;
            public String productID;
            public String productSerial;
            public int quantity;
        }
    }
}
