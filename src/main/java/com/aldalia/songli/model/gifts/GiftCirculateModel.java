/*
 * Holds one shipping record of a gift (tracking number, state and its text, recipient name and
 * mobile) parsed from a JSON object.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftCirculateModel extends SgModel {
    //物流订单编号
    public String trackingNumber;
    //物流订单状态
    public int state;
    //物流订单状态文本
    public String stateText;
    //收货人姓名
    public String recipientName;
    //收货人手机号
    public String recipientMobile;

    public static GiftCirculateModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftCirculateModel model = new GiftCirculateModel();
        try {
            model.trackingNumber = json.getString("trackingNumber");
            model.state = json.getInt("state");
            model.stateText = json.getString("stateText");
            model.recipientName = json.getString("recipientName");
            model.recipientMobile = json.getString("recipientMobile");
        } catch (Exception e) {
            return null;
        }

        return model;
    }
}
