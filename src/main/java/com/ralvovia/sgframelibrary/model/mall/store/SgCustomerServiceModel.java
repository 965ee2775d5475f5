/*
 * Reads the contact number from a JSON object into a model. Unlike the converters that return
 * null, it always returns a model, and if the read throws, callNumber is left null.
 */
package com.ralvovia.sgframelibrary.model.mall.store;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class SgCustomerServiceModel extends SgModel {
    public String callNumber;//联系号码

    public static SgCustomerServiceModel toModel(JSONObjectProxy data) {
        SgCustomerServiceModel model = new SgCustomerServiceModel();
        try {
            model.callNumber = data.getString("callNumber");
        } catch (Exception e) {}
        return model;
    }
}
