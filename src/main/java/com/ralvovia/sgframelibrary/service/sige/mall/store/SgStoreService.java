/*
 * Requests customer-service contact details for a mall store and parses the reply.
 * customerServiceForDetails sets act to 30, sends it as the act parameter and posts to the store
 * endpoint. toModel then takes a zero-error reply, unwraps its 'data' object when present and, for
 * act 30, returns the customer-service model built from it. A nonzero error code, or any other
 * act, is handed to the parent parser instead.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.store;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.store.SgCustomerServiceModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 商铺信息接口
 */
public class SgStoreService extends SgService {

    /**
     * 当前act操作
     */
    private int act;

    /*================================================================================= Private ===================================================================================*/
    public SgCustomerServiceModel toCustomerServiceModel(JSONObjectProxy jo){
        return SgCustomerServiceModel.toModel(jo);
    }
    /*================================================================================= Override ==================================================================================*/
    @Override
    public SgModel toModel(JSONObjectProxy value) {
        SgModel model = null;
        if(value != null){
            try{
                int error = value.getInt("error");
                if(error != 0){
                    return super.toModel(value);
                }
                // Whatever getJSONObjectOrNull returns, null included, is passed on unchecked to
                // SgCustomerServiceModel.toModel.
                JSONObjectProxy jo = value;
                if(value.has("data")){
                    jo = value.getJSONObjectOrNull("data");
                }
                switch (act){
                    // Returns inside the try, so an exception from the customer-service parser is
                    // caught and yields null.
                    case 30: return toCustomerServiceModel(jo);
                    default: break;
                }
            }
            catch (Exception ignore){
                // Any failure yields null rather than falling through to the parent parser below.
                return model;
            }
            // Reached only when act is not 30 and no exception occurred.
            model = super.toModel(value);
        }
        return model;
    }

    /*================================================================================== Public ===================================================================================*/

    private static final String     API_URL = "/client/User/JsonMallStore.php";

    /**
     * 获取客服信息
     */
    public void customerServiceForDetails(OnServiceListener listener){
        act = 30;
        // Builds the parameter from the field, giving "30".
        addParam("act", "" + act);
        post(SgServiceConfig.baseUrl + API_URL, listener);
    }
}
