/*
 * Loads product details and converts a successful reply into an SgProductDetailsModel. loadDetails
 * sets act. toModel checks error, unwraps "data" when present and hands that object to
 * SgProductDetailsModel.toModel.
 */
package com.ralvovia.sgframelibrary.service.sige;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;

public class SgProductDetailsService extends SgService {
    /*路径*/
    private static final String API_URL = "/client/User/JsonProductDetails.php";
    /*功能*/
    private int act;

    /**
     * A null object yields null, which SgService reports as failure(null).
     */
    private SgProductDetailsModel toProductDetailsModel(JSONObjectProxy dataObjectJson) {
        return dataObjectJson == null ? null : SgProductDetailsModel.toModel(dataObjectJson);
    }

    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgModel model = null;
        if (jsonObjectProxy != null) {
            try {
                int error = jsonObjectProxy.getInt("error");
                if (error != 0) {
                    return super.toModel(jsonObjectProxy);
                }
                JSONObjectProxy dataObjectProxy;
                if (jsonObjectProxy.has("data")) {
                    dataObjectProxy = jsonObjectProxy.getJSONObject("data");
                } else {
                    dataObjectProxy = jsonObjectProxy;
                }
                // When act is unset or not 1, the base model with only error and dsp is returned
                // instead.
                switch (act) {
                    case 1:
                        return toProductDetailsModel(dataObjectProxy);
                    default:
                        break;
                }
            } catch (Exception e) {
                return model;
            }
            return super.toModel(jsonObjectProxy);
        }
        return model;
    }

    public void loadDetails(OnServiceListener onServiceListener) {
        act = 1;
        addParam("act", "1");
        post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
    }
}
