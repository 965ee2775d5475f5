/*
 * Requests the list of payment methods and turns the server's JSON reply into a model.
 * loadPayMethodList sets act to 1, adds the act parameter and posts to the base URL plus the
 * endpoint path. When the reply reaches toModel, a zero error code with act 1 is routed to
 * toPayMethodModel, while a nonzero code or any other act goes to the parent parser. The act field
 * is the only state linking the request to the parse, so it has to be set before post is called.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayMethodModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 支付方式接口
 */
public class SgPayService extends SgService {

    /**
     * 当前act操作
     */
    private int act;

    /*================================================================================== Private ==================================================================================*/

    /**
     * 支付方式列表模型解析器
     */
    public SgModel toPayMethodModel(JSONObjectProxy value) {
        SgModel model = null;
        try{
            JSONObjectProxy jo = value;
            // Unwraps the 'data' object when it is present, otherwise the whole reply is parsed;
            // any exception leaves the result null.
            if(jo.has("data")){
                jo = jo.getJSONObject("data");
            }
            model = SgPayMethodModel.toModel(jo);
        }
        catch (Exception ignore){

        }
        return model;
    }

    /*================================================================================= Override ==================================================================================*/
    @Override
    public SgModel toModel(JSONObjectProxy value) {
        SgModel model = null;
        if(value != null){
            try{
                // If reading the error code or parsing throws, the empty catch below leaves model
                // null.
                int error = value.getInt("error");
                if(error != 0){
                    return super.toModel(value);
                }
                switch (act){
                    case 1: model = toPayMethodModel(value); break;
                    default: model = super.toModel(value); break;
                }
            }
            catch (Exception ignore){

            }
        }
        return model;
    }
    /*================================================================================ Interface ==================================================================================*/

    private static final String     API_URL = "/client/User/JsonPayMethodList.php";

    /**
     * 1.获取支付方式列表
     */
    public void loadPayMethodList(OnServiceListener listener){
        // Set before post so that toModel later chooses the payment-method parser.
        act = 1;
        addParam("act","1");
        post(SgServiceConfig.baseUrl + API_URL, listener);
    }
}
