/*
 * Holds the full detail of one gift order: number, time, state and its text, recipient count,
 * per-gift and total amounts, message and giver name, plus the shipping records and the manifest.
 * toModel fills it from a JSON object or returns null.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftPresentDetailsModel extends SgModel {
    //订单编号
    public String orderNo;
    //下单时间
    public String addTime;
    //订单状态
    public int orderState;
    //订单状态文本
    public String orderStateText;
    //礼品数量
    public String recipientCount;
    //单个礼品金额
    public String giftSingleAmount;
    //礼品总额
    public String giftTotalAmount;
    //赠言
    public String wishes;
    //送礼人姓名
    public String giverName;
    //流转记录列表
    public GiftCirculateListModel circulateList;
    //商品清单
    public GiftManifestListModel manifestList;

    public static GiftPresentDetailsModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftPresentDetailsModel model = new GiftPresentDetailsModel();
        try {
            model.orderNo = json.getString("orderNo");
            model.addTime = json.getString("addTime");
            model.orderState = json.getInt("orderState");
            model.orderStateText = json.getString("orderStateText");
            // The count and amounts are kept as the strings getString returns, so no numeric
            // parsing or rounding happens here.
            model.recipientCount = json.getString("recipientCount");
            model.giftSingleAmount = json.getString("giftSingleAmount");
            model.giftTotalAmount = json.getString("giftTotalAmount");
            model.wishes = json.getString("wishes");
            model.giverName = json.getString("giverName");
            // Both arrays are optional: each list's toModel turns a null array into an empty list,
            // so circulateList and manifestList are never null on success.
            JSONArrayProxy jCJsonArr = json.getJSONArrayOrNull("circulate");
            model.circulateList = GiftCirculateListModel.toModel(jCJsonArr);
            JSONArrayProxy jMLJsonArr = json.getJSONArrayOrNull("manifest");
            model.manifestList = GiftManifestListModel.toModel(jMLJsonArr);
        } catch (Exception e) {
            return null;
        }

        return model;
    }
}
