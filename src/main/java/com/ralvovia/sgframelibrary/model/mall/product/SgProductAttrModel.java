/*
 * Parses one product attribute as a name and value pair.
 */
package com.ralvovia.sgframelibrary.model.mall.product;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * @类型 <pre>
 *     值对象，用于描述商品属性的信息
 *     public String name;
 *     属性的名字
 *     public String value;
 *     属性的值
 *
 * </pre>
 *
 * @类描述 商品属性信息
 */

public class SgProductAttrModel extends SgModel {

    public String name;
    public String value;

    /**
     * JSON解析
     */
    public static SgProductAttrModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        SgProductAttrModel model = new SgProductAttrModel();
        model.name = data.getStringOrNull("name");

        // An attribute without a name is rejected with null, and SgProductDetailsModel skips such
        // nulls.
        if (model.name == null) {
            return null;
        }
        model.value = data.getStringOrNull("value");
        // A missing value becomes an empty string, so display code can use it without a null
        // check.
        if (model.value == null) {
            model.value = "";
        }

        return model;
    }
}
