/*
 * Parses an order-creation response: a required "nodes" array of order numbers and an optional
 * "payInfo" object with payment order number and amount. hasPay then reports whether a payment
 * order number was returned.
 */
package com.ralvovia.sgframelibrary.model.mall.order;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SgMakeOrderResultModel extends SgModel {
    /**
     * Filled lazily by addOrderNo; stays null when no order numbers were added.
     */
    public List<String> orderNoList;
    public String payOrderNo;
    public String payMoney;

    /**
     * pos must be below count(); no bounds or null check is made here.
     */
    public String getOrder(int pos){
        return orderNoList.get(pos);
    }
    public boolean isEmpty(){
        return orderNoList == null || orderNoList.size() == 0;
    }
    public int count(){
        if (orderNoList == null || orderNoList.size() == 0){
            return 0;
        }

        return orderNoList.size();
    }

    public void addOrderNo(String order){
        if (orderNoList == null){
            orderNoList = new ArrayList<>();
        }

        orderNoList.add(order);
    }

    /**
     * False when payOrderNo is null or empty, which includes responses without a payInfo object.
     */
    public boolean hasPay(){
        return !TextUtils.isEmpty(payOrderNo);
    }

    public static SgMakeOrderResultModel toModel(JSONObjectProxy data){
        SgMakeOrderResultModel model = new SgMakeOrderResultModel();
        try {
            // Required: a missing "nodes" array throws and the whole result becomes null.
            JSONArrayProxy nodes = data.getJSONArray("nodes");

            for (int i=0;i < nodes.length();i++){
                model.addOrderNo(nodes.getString(i));
            }

            JSONObjectProxy payInfo = data.getJSONObjectOrNull("payInfo");
            if (payInfo != null){
                // The key is spelled "payOrderNO" with an upper-case O; both fields may stay null
                // if their keys are absent.
                model.payOrderNo = payInfo.getStringOrNull("payOrderNO");
                model.payMoney = payInfo.getStringOrNull("payMoney");
            }
        }catch (JSONException e){

            return null;
        }

        return model;
    }
}
