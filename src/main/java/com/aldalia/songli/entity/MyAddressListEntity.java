/*
 * Holds the user's delivery addresses, each giving province, city, district and town as id-name
 * pairs, plus street address, contact details and a state code.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取某用户收货地址列表 返回数据
 */
public class MyAddressListEntity implements Serializable {
    /**
     * id : 1
     * provinceId : 1
     * provinceName : xx省
     * cityId : 22
     * cityName : xx市
     * districtId : 3331
     * districtName : xx区
     * townId : 3331
     * townName : xx乡镇
     * postCode : 524400
     * state : 1  是否是默认地址。1:默认，0:正常，2：失效
     */

    public List<NodesBean> nodes;

    public static class NodesBean implements Serializable {
        public int id;
        public String linkman;
        public String phone;
        public int provinceId;
        public String provinceName;
        public int cityId;
        public String cityName;
        public int districtId;
        public String districtName;
        public int townId;
        public String townName;
        public String address;
        /**
         * Postcode is a String, which keeps any leading zeros that an int would drop.
         */
        public String postCode;
        public int state;
        public String consignee;
    }
}
