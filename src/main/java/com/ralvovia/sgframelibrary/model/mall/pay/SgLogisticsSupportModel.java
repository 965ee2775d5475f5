package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.ISgKeyValue;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * @类型 <pre>
 *      值对象，用于提供配送方式选择的值
 *      public int logisticsId;
 *      [int] 配送方式id
 *      public String logisticsName;
 *      [String] 配送方式名称
 *      public int logisticsMethod;
 *      [int] 配送方式
 *      public int logisticsState;
 *      [int] 配送方式状态
 * </pre>
 *
 * @类描述 支持的配送方式
 */

public class SgLogisticsSupportModel extends SgModel implements ISgKeyValue{

    /**
     * toModel fills these from JSON keys of the same names.
     */
    public int logisticsId;
    public String logisticsName;
    public int logisticsMethod;
    public int logisticsState;

    /**
     * JSON解析
     */
    public static SgLogisticsSupportModel toModel(JSONObjectProxy data) {
        // All four keys must parse. A JSONException on any of them makes the result null, so a
        // partial entry never reaches a caller's list.
        SgLogisticsSupportModel model = new SgLogisticsSupportModel();

        try {
            model.logisticsId = data.getInt("logisticsId");
            model.logisticsName = data.getString("logisticsName");
            model.logisticsMethod = data.getInt("logisticsMethod");
            model.logisticsState = data.getInt("logisticsState");

        } catch (JSONException e) {
            model = null;
        }

        return model;
    }


    /**
     * For ISgKeyValue, the logistics name serves as the key and the boxed logisticsId as the
     * value.
     */
    @Override
    public String key() {
        return logisticsName;
    }

    @Override
    public Object value() {
        return logisticsId;
    }
}
