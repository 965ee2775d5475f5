/*
 * Parses a full order into flat fields, a list of manifest line items and optional display extras
 * (status text plus action buttons). toModel accepts either the order object itself or a wrapper
 * holding it under "data", while extras are always read from the outer object. Any failure yields
 * null rather than a partial model.
 */
package com.ralvovia.sgframelibrary.model.mall.order;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class SgOrderDetailsModel extends SgModel {
    public String orderNo;
    public String userName;
    public String userMobile;
    public int state;
    public int storeId;
    public String storeName;
    public String addTime;
    public String goodsMoney;
    public String totalMoney;
    public String saleMoney;
    public String storeSaleMoney;
    public String couponMoney;
    public String credits;
    public String freightMoney;
    public int freightType;
    public String freightName;
    public String payMoney;
    public int payType;
    public String payMethodName;
    public String payTime;
    public int provinceId;
    public int cityId;
    public int districtId;
    public int townId;
    public String consignee;
    public String address;
    public String postCode;
    public String phone;
    public String receiptTime;
    public String logisticsInfo;

    /**
     * Null until addManifest is first called; use getManifestCount and getManifestItem, which
     * handle the null case.
     */
    public List<SgOrderListItemManifestModel> manifestList;

    /**
     * Stays null when the JSON had no "extras" object; getExtras creates an empty one on demand,
     * so callers should prefer it to this field.
     */
    public Extras extras;



    /**
     * 添加进一个清单,方便加工数据时处理加工列表
     * @param manifestItem
     */
    public void addManifest(SgOrderListItemManifestModel manifestItem){
        if (manifestList == null){
            manifestList = new ArrayList<>();
        }

        manifestList.add(manifestItem);
    }

    public int getManifestCount(){
        return manifestList == null ? 0:manifestList.size();
    }
    /**
     * Returns null for any pos at or beyond the count, including when no manifests exist.
     */
    public SgOrderListItemManifestModel getManifestItem(int pos){
        if (getManifestCount() <= pos){
            return null;
        }

        return manifestList.get(pos);
    }

    public String getShowAddress(){
        return address;
    }

    /**
     * Lazily creates the extras holder so toModel and callers can add to it without null checks;
     * the created instance is kept for later calls.
     */
    public Extras getExtras(){
        if (extras == null){
            extras = new Extras();
        }

        return extras;
    }

    /**
     * Display-side data for an order: a status text defaulting to "" and an ordered list of
     * buttons, starting empty, each with a text and an integer type.
     */
    public static class Extras {
        public String stateText = "";
        public List<OrderButton> buttons = new ArrayList<>();

        public void addButton(String btnText,int btnType){
            OrderButton ob = new OrderButton();
            ob.btnText = btnText;
            ob.btnType = btnType;

            buttons.add(ob);
        }

        public void addButton(OrderButton btn){
            buttons.add(btn);
        }
        public int getButtonCount(){
            return buttons.size();
        }
        /**
         * index must be below getButtonCount(); List.get throws IndexOutOfBoundsException
         * otherwise.
         */
        public OrderButton getButton(int index){
            return buttons.get(index);
        }
    }
    public static class OrderButton{
        public String btnText;
        public int btnType;
    }

    /**
     * Any exception, including from null input, returns null, so every non-null result has all
     * required fields and a parsed manifest array.
     */
    public static SgOrderDetailsModel toModel(JSONObjectProxy jsonObjectProxy){
        SgOrderDetailsModel model = new SgOrderDetailsModel();
        try{

            JSONObjectProxy data = jsonObjectProxy;
            // With a "data" key the order fields come from that inner object; without it the
            // passed object is read directly, so both shapes parse the same.
            if (jsonObjectProxy.has("data")){
                data = jsonObjectProxy.getJSONObject("data");
            }

            model.orderNo = data.getString("orderNo");
            model.userName = data.getString("userName");
            model.userMobile = data.getString("userMobile");
            model.state = data.getInt("state");
            model.storeId = data.getInt("storeId");
            model.storeName = data.getString("storeName");
            model.addTime = data.getString("addTime");
            model.goodsMoney = data.getString("goodsMoney");
            model.totalMoney = data.getString("totalMoney");
            model.saleMoney = data.getString("saleMoney");
            model.storeSaleMoney = data.getString("storeSaleMoney");
            model.couponMoney = data.getString("couponMoney");
            model.credits = data.getString("credits");
            model.freightMoney = data.getString("freightMoney");
            model.freightType = data.getInt("freightType");
            model.freightName = data.getString("freightName");
            model.payMoney = data.getString("payMoney");
            model.payType = data.getInt("payType");
            model.payMethodName = data.getString("payMethodName");
            model.payTime = data.getString("payTime");
            model.provinceId = data.getInt("provinceId");
            model.cityId = data.getInt("cityId");
            model.districtId = data.getInt("districtId");
            model.townId = data.getInt("townId");
            model.consignee = data.getString("consignee");
            model.address = data.getString("address");
            model.postCode = data.getString("postCode");
            model.phone = data.getString("phone");
            model.receiptTime = data.getString("receiptTime");
            // logisticsInfo is the only optional order field; a missing value is normalised to ""
            // so callers can use it without a null check.
            model.logisticsInfo = data.getStringOrNull("logisticsInfo");

            if (model.logisticsInfo == null){
                model.logisticsInfo = "";
            }

            {
                // The manifest array is required; an entry that parses to null is skipped, so the
                // order can end with fewer manifests than entries.
                JSONArrayProxy manifestData = data.getJSONArray("manifest");
                for (int i = 0;i < manifestData.length();i++){
                    JSONObjectProxy manifest = manifestData.getJSONObject(i);
                    SgOrderListItemManifestModel m = SgOrderListItemManifestModel.toModel(manifest);
                    if (m != null){
                        model.addManifest(m);
                    }
                }
            }

            {
                // Read from the outer object, so in the wrapped shape extras sit beside "data",
                // not inside it; when present, stateText is required and each button needs btnText
                // and btnType.
                JSONObjectProxy extras = jsonObjectProxy.getJSONObjectOrNull("extras");
                if (extras != null){
                    model.getExtras().stateText = extras.getString("stateText");

                    JSONArrayProxy btns = extras.getJSONArrayOrNull("buttons");
                    if (btns != null){
                        for (int b=0;b < btns.length();b++){
                            model.getExtras().addButton(btns.getJSONObject(b).getString("btnText"),btns.getJSONObject(b).getInt("btnType"));
                        }
                    }
                }
            }
        }catch (Exception e){
            return null;
        }

        return model;
    }
}
