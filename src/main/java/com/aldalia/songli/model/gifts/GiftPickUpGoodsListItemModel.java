/*
 * Holds one pick-up order summary for a list row: order number, time, state and its text, and the
 * manifest; toModel parses it or returns null on any field error.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftPickUpGoodsListItemModel extends SgModel {
    //订单编号
    public String orderNo;
    //下单时间
    public String addTime;
    //订单状态
    public int state;
    //订单状态文本
    public String stateText;
    //商品清单
    public GiftManifestListModel manifestList;

    public static GiftPickUpGoodsListItemModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftPickUpGoodsListItemModel model = new GiftPickUpGoodsListItemModel();

        try {
            model.orderNo = json.getString("orderNo");
            model.addTime = json.getString("addTime");
            model.state = json.getInt("state");
            model.stateText = json.getString("stateText");
            JSONArrayProxy jMLJsonArr = json.getJSONArrayOrNull("manifest");
            // Gives the same result as passing the array straight to
            // GiftManifestListModel.toModel, which also returns an empty list for null or empty
            // input; either way manifestList is never null.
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
