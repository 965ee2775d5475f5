/*
 * Wraps the single id read from the JSON id key into mscId.
 */
package com.ralvovia.sgframelibrary.model.mall.cart;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class SgShoppingCartResultModel extends SgModel {

    public int mscId;

    static public SgShoppingCartResultModel toModel(JSONObjectProxy jData) {
        SgShoppingCartResultModel mdResultModel = new SgShoppingCartResultModel();
        // Any exception is swallowed and a model is still returned, with mscId left at 0.
        try {
            mdResultModel.mscId = jData.getInt("id");
        } catch (Exception e) {

        }
        return mdResultModel;
    }
}
