/*
 * Parses one row of an order list: header fields plus the line items under "manifest". Rows whose
 * manifest array yields no usable items are rejected with null, while rows without the array are
 * kept with no items.
 */
package com.ralvovia.sgframelibrary.model.mall.order;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SgOrderListItemModel extends SgModel {
    public String orderNo;
    public int orderState;
    public String orderStateText;
    public int storeId;
    public String storeName;
    public String addTime;
    /**
     * Held as strings here, while the details model reads the same keys as ints.
     */
    public String freightType;
    public String payType;
    public String payMoney;

    public List<SgOrderListItemManifestModel> manifestList;

    public void addManifest(SgOrderListItemManifestModel model){
        if (manifestList == null){
            manifestList = new ArrayList<>();
        }

        manifestList.add(model);
    }

    public int getManifestCount(){
        return manifestList == null ? 0 :manifestList.size();
    }

    /**
     * Indices at or beyond the count, including when the list is still null, return null.
     */
    public SgOrderListItemManifestModel getManifest(int index){
        if (index >= getManifestCount()){
            return null;
        }

        return manifestList.get(index);
    }



    public static SgOrderListItemModel toModel(JSONObjectProxy data){
        if (data == null){
            return null;
        }
        SgOrderListItemModel model = new SgOrderListItemModel();
        try {
            model.orderNo = data.getString("orderNo");
            model.orderState = data.getInt("orderState");
            model.orderStateText = data.getString("orderStateText");
            model.storeId = data.getInt("storeId");
            model.storeName = data.getString("storeName");
            model.addTime = data.getString("addTime");
            model.freightType = data.getString("freightType");
            model.payType = data.getString("payType");
            model.payMoney = data.getString("payMoney");

            // An absent array returns the model early with zero manifests, before the emptiness
            // check below.
            JSONArrayProxy manifest = data.getJSONArrayOrNull("manifest");
            if (manifest == null){
                return model;
            }

            for (int i=0;i < manifest.length();i++){
                // A null element passes through toModel, which returns null, so it is simply
                // skipped.
                JSONObjectProxy manifestObj = manifest.getJSONObjectOrNull(i);
                SgOrderListItemManifestModel item = SgOrderListItemManifestModel.toModel(manifestObj);

                if (item != null){
                    model.addManifest(item);
                }
            }

            // Reached only when the array exists: an empty array or one where every entry failed
            // to parse rejects the whole row, e.g. "manifest": [] gives null.
            if (model.getManifestCount() == 0){
                return null;
            }
        }catch (JSONException e){

            return null;
        }

        return model;
    }
}
