/*
 * Holds the payment choices offered for one or more orders, parsed from "nodes" and "orderInfos"
 * along with the total "payMoney". Selection lives in each PayItem's public paySelect flag.
 * clearPaySelect resets every flag, and getSelect returns the first item still flagged, so
 * clearing before setting a new flag keeps a single selection. Both lists start empty and grow
 * only through addPayItem and addOrderInfo. A JSONException from any entry discards the whole
 * model.
 */
package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @类描述 可选的支付方式及对应的订单信息
 */

public class SgPayMethodModel extends SgModel {

    private List<PayItem> mPayItemList =new ArrayList<>();

    private List<OrderInfo> mOrderInfoList =new ArrayList<>();

    /**
     * Starts as an empty string, but toModel overwrites it through getStringOrNull, so it may be
     * null after parsing.
     */
    private String mPayMoney = "";

    public int getPayItemCount(){
        return mPayItemList==null ? 0 : mPayItemList.size();
    }
    public int getOrderInfoCount(){ return mOrderInfoList==null ? 0 : mOrderInfoList.size();}
    public void clearPaySelect(){
        if(getPayItemCount()==0) return;

        for(int i=0;i<mPayItemList.size();i++) {

            mPayItemList.get(i).paySelect = false;
        }

    }

    /**
     * Scans in list order and returns the first flagged item, e.g. flags false,true,true give
     * index 1; it returns null when nothing is flagged.
     */
    public PayItem getSelect(){
        if(getPayItemCount()==0) return null;
        for(int i=0;i<mPayItemList.size();i++) {

            if(mPayItemList.get(i).paySelect){
                return mPayItemList.get(i);
            }
        }
        return null;
    }

    public void addPayItem(PayItem item) {
        if (mPayItemList == null) {
            mPayItemList = new ArrayList<>();
        }

        mPayItemList.add(item);
    }

    public PayItem getPayItem(int pos) {
        // A pos equal to or above the count yields null, e.g. 2 items and pos 2 give null.
        return (this.getPayItemCount() > pos) ? this.mPayItemList.get(pos) : null;
    }

    public void addOrderInfo(OrderInfo item){
        if(mOrderInfoList ==null)
            mOrderInfoList =new ArrayList<>();

        mOrderInfoList.add(item);
    }

    public OrderInfo getOrderInfo(int pos){
        return (this.getOrderInfoCount() > pos) ? this.mOrderInfoList.get(pos) : null;
    }
    /**
     * <pre>
     *     JSON解析
     * </pre>
     */
    public static SgPayMethodModel toModel(JSONObjectProxy data) {
        SgPayMethodModel model = new SgPayMethodModel();
        try {
            model.mPayMoney = data.getStringOrNull("payMoney");

            JSONArrayProxy orders = data.getJSONArrayOrNull("orderInfos");

            if(orders!=null) {
                for (int i = 0; i < orders.length(); i++) {
                    OrderInfo oi = new OrderInfo();
                    // Order strings are read with getStringOrNull, so a missing orderNo or
                    // orderMoney leaves that field null instead of failing the parse.
                    oi.orderNo = orders.getJSONObject(i).getStringOrNull("orderNo");
                    oi.orderMoney = orders.getJSONObject(i).getStringOrNull("orderMoney");

                    model.addOrderInfo(oi);

                }

            }

            JSONArrayProxy nodes = data.getJSONArrayOrNull("nodes");

            if(nodes!=null) {
                for(int i=0;i<nodes.length();i++){
                    PayItem payItem = new PayItem();
                    // payId and payType use getInt rather than an OrNull variant, so a
                    // JSONException on one node voids the entire model through the catch below.
                    payItem.payId = nodes.getJSONObject(i).getInt("payId");
                    payItem.payType = nodes.getJSONObject(i).getInt("payType");
                    payItem.payIcon = nodes.getJSONObject(i).getStringOrNull("payIcon");
                    payItem.payName = nodes.getJSONObject(i).getStringOrNull("payName");

                    model.addPayItem(payItem);
                }
            }




        } catch (JSONException e) {
            model = null;
        }
        return model;
    }



    /**
     * Items are created with paySelect false, and toModel never sets it.
     */
    public static class PayItem  {
        public boolean paySelect = false;
        public int payId;
        public int payType;
        public String payIcon;
        public String payName;
    }

    public static class OrderInfo {
        public String orderMoney;
        public String orderNo;
    }
}
