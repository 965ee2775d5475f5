/*
 * Holds the full detail of one pick-up order: order number, time and state, region ids, recipient
 * and address, carrier and tracking number, and the product manifest. toModel fills it from one
 * JSON object or returns null.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftPickUpGoodsDetailsModel extends SgModel {
    //订单编号
    public String orderNo;
    //下单时间
    public String addTime;
    //订单状态
    public int state;
    //订单状态文本
    public String stateText;
    //所属省份
    public int provinceId;
    //所属城市
    public int cityId;
    //所属区域
    public int districtId;
    //所属乡镇
    public int townId;
    //收货人姓名
    public String consignee;
    //收货地址
    public String address;
    //邮编
    public String postCode;
    //手机号
    public String phone;
    //物流公司名称
    public String logisticsCompany;
    //运单单号
    public String logisticsNumber;
    //商品清单
    public GiftManifestListModel manifestList;

    public static GiftPickUpGoodsDetailsModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftPickUpGoodsDetailsModel model = new GiftPickUpGoodsDetailsModel();

        // All scalar fields are required; if any getter throws, the catch below discards the whole
        // detail and the method returns null.
        try {
            model.orderNo = json.getString("orderNo");
            model.addTime = json.getString("addTime");
            model.state = json.getInt("state");
            model.stateText = json.getString("stateText");
            // The region is parsed only as four numeric ids (province, city, district, town), with
            // no region names.
            model.provinceId = json.getInt("provinceId");
            model.cityId = json.getInt("cityId");
            model.districtId = json.getInt("districtId");
            model.townId = json.getInt("townId");
            model.consignee = json.getString("consignee");
            model.address = json.getString("address");
            model.postCode = json.getString("postCode");
            model.phone = json.getString("phone");
            model.logisticsCompany = json.getString("logisticsCompany");
            model.logisticsNumber = json.getString("logisticsNumber");
            // A missing manifest array is fine: GiftManifestListModel.toModel turns null into an
            // empty list, so manifestList is never null on success.
            JSONArrayProxy jMLJsonArr = json.getJSONArrayOrNull("manifest");
            model.manifestList = GiftManifestListModel.toModel(jMLJsonArr);
        } catch (Exception e) {
            return null;
        }

        return model;
    }
}
