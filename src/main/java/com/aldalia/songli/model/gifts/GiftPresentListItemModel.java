/*
 * Holds one gift order summary for a list row: number, time, state, recipient count, amounts and
 * the manifest, parsed by toModel.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftPresentListItemModel extends SgModel {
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
    //商品清单
    public GiftManifestListModel manifestList;

    public static GiftPresentListItemModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftPresentListItemModel model = new GiftPresentListItemModel();

        // Any missing or mistyped scalar field makes the catch return null, and
        // GiftPresentListModel.toModel skips that order.
        try {
            model.orderNo = json.getString("orderNo");
            model.addTime = json.getString("addTime");
            model.orderState = json.getInt("orderState");
            model.orderStateText = json.getString("orderStateText");
            // recipientCount and the amounts stay strings as returned by getString; parse or
            // format them where they are shown.
            model.recipientCount = json.getString("recipientCount");
            model.giftSingleAmount = json.getString("giftSingleAmount");
            model.giftTotalAmount = json.getString("giftTotalAmount");
            JSONArrayProxy jMLJsonArr = json.getJSONArrayOrNull("manifest");
            // An absent or empty manifest becomes an empty list, so code reading
            // manifestList.getCount() needs no null check.
            if (jMLJsonArr != null && jMLJsonArr.length() != 0) {
                model.manifestList = GiftManifestListModel.toModel(jMLJsonArr);
            } else {
                model.manifestList = new GiftManifestListModel();
            }
        } catch (Exception e) {
            return null;
        }

        return model;
    }
}
