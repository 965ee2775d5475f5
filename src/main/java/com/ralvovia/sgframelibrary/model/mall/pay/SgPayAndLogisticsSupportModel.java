/*
 * Parses one store's entry: its "sid" id plus the payment and logistics methods it supports. Both
 * kinds are kept as ISgKeyValue, so each can be listed as a name/id pair. Each "payment" element
 * goes through SgPaySupportModel.toModel and each "logistics" element through
 * SgLogisticsSupportModel.toModel, and elements that come back null are dropped. A JSONException
 * anywhere in the try block turns the whole result into null.
 */
package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.ISgKeyValue;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @类描述 加载用户下单所需要的数据
 */

public class SgPayAndLogisticsSupportModel extends SgModel {



    public int storeid;
    public List<ISgKeyValue> paySupportList;
    public List<ISgKeyValue> logisticsSupportList;






    /**
     * <pre>
     *     JSON解析
     * </pre>
     */
    public static SgPayAndLogisticsSupportModel toModel(JSONObjectProxy storeData) {
        if (storeData == null) {
            return null;
        }
        SgPayAndLogisticsSupportModel model = new SgPayAndLogisticsSupportModel();
        try {

            model.storeid = storeData.getInt("sid");

            // Both lists are created before either array is read, so a returned model has non-null
            // lists even when the store sends neither array.
            model.paySupportList = new ArrayList<>();
            model.logisticsSupportList = new ArrayList<>();

            JSONArrayProxy payment = storeData.getJSONArray("payment");

            // A null array is skipped, leaving its list empty rather than failing the store.
            if (payment != null) {
                for (int i = 0; i < payment.length(); i++) {
                    JSONObjectProxy node = payment.getJSONObject(i);
                    SgPaySupportModel node_ = SgPaySupportModel.toModel(node);
                    if(node_ != null){
                        model.paySupportList.add(node_);
                    }

                }
            }

            JSONArrayProxy logistics = storeData.getJSONArray("logistics");
            if (logistics != null) {
                for (int i = 0; i < logistics.length(); i++) {
                    JSONObjectProxy node = logistics.getJSONObject(i);
                    SgLogisticsSupportModel node_ = SgLogisticsSupportModel.toModel(node);
                    if(node_ != null){
                        model.logisticsSupportList.add(node_);
                    }

                }
            }



        } catch (JSONException e) {
            model = null;
        }
        return model;
    }


}
