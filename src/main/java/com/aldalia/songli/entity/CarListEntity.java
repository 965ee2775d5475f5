/*
 * Holds one page of the cart listing: an overall total, paging counters, and nodes that group
 * product lines by store. Each store node carries its own subtotal and a manifest of lines, and
 * each line identifies a product by id, size and color.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取购物车产品列表 返回数据
 */
public class CarListEntity implements Serializable {

    /**
     * storeId : 1
     * storeName : 默认商铺
     * storeSubtotal : 738
     * manifest : [{"id":0,"state":0,"productSerial":"SW20160408001","productImage":"","productName":"VWP-8451","productBrand":"","price":"7","productId":1,"sizeId":1,"sizeName":"单一尺寸","colorId":1,"colorName":"红色","quantity":6,"subtotal":"123","errorCode":0,"errorDsp":"","productType": 0, "isChoose": 0}]
     */

    public String total;
    /**
     * page is a String while recordCount and maxPage are ints, so convert before comparing them.
     */
    public String page;
    public int recordCount;
    public int maxPage;
    public List<NodesBean> nodes;

    public static class NodesBean implements Serializable {
        public int storeId;
        public String storeName;
        public String storeSubtotal;
        public List<ManifestBean> manifest;

        public static class ManifestBean implements Serializable {
            public int id;
            public int state;
            public String productSerial;
            public String productImage;
            public String productName;
            public String productBrand;
            public String price;
            public int productId;
            public int sizeId;
            public String sizeName;
            public int colorId;
            public String colorName;
            /**
             * quantity is numeric, while price and subtotal arrive as strings.
             */
            public int quantity;
            public String subtotal;
            /**
             * Per-line error fields, kept apart from the request-wide result code.
             */
            public int errorCode;
            public String errorDsp;
            public int productType; // 产品类型。0:商品；1：赠品(满赠)；2：赠品(加购)；3：增品
            public int isChoose; // 是否勾选
        }
    }
}
