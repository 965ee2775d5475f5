package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.ISgKeyValue;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * @类型 <pre>
 *      值对象，用于提供支付方式选择的数据
 *      public int payId;
 *      [int] 支付方式id
 *      public String payName;
 *      [String] 支付方式名称
 *      public int payMethod;
 *      [int] 支付的方式
 *      public int payState;
 *      [int] 支付状态
 * </pre>
 *
 * @类描述 支持的支付方式
 */
public class SgPaySupportModel extends SgModel implements ISgKeyValue {

    /**
     * toModel fills these from JSON keys of the same names.
     */
    public int payId;
    public String payName;
    public int payMethod;
    public int payState;

    /**
     * JSON解析
     */
    public static SgPaySupportModel toModel(JSONObjectProxy data) {
        // All four keys are required. If any throws JSONException the result is null, and
        // SgPayAndLogisticsSupportModel drops it.
        SgPaySupportModel model = new SgPaySupportModel();

        try {
            model.payId = data.getInt("payId");
            model.payName = data.getString("payName");
            model.payMethod = data.getInt("payMethod");
            model.payState = data.getInt("payState");

        } catch (JSONException e) {
            model = null;
        }
        return model;
    }


    /**
     * The pay name serves as the ISgKeyValue key and the boxed payId as the value.
     */
    @Override
    public String key() {
        return payName;
    }

    @Override
    public Object value() {
        return payId;
    }
}
