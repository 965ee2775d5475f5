/*
 * One address record: linkman, consignee, phone, postal code and street address, paired ids and
 * names for province, city, district and town, and a state value.
 */
package com.ralvovia.sgframelibrary.model.mall.address;

import com.ralvovia.sgframelibrary.model.SgModel;

public class SgAddressModel extends SgModel {
    public int id;
    public String linkman;
    public String address;
    public int provinceId;
    public String provinceName;
    public int cityId;
    public String cityName;
    public int districtId;
    public String districtName;
    public int townId;
    public String townName;
    public String postCode;
    public String phone;
    public String consignee;
    public int state;
}
