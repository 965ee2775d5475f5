/*
 * Loads the order list from the order list endpoint. loadList sets act to 1 and posts with an
 * "act" parameter of "1". When a reply's error is 0, toModel sends act 1 to toOrderListModel;
 * every other code, and every reply with a non-zero error, goes to the default SgService
 * conversion.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.order;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgOrderListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 订单列表Service类
 */

public class SgOrderListService extends SgService{

    /**
     * 请求接口的路径
     */
    private static final String API_URL = "/client/User/JsonOrderList.php";

    /**
     * Code of the last request sent; only 1 is used in this service.
     */
    private int act;

    /**
     * 构造模型
     * @param jsonObjectProxy json代理类
     * @return
     */
    private SgModel toOrderListModel(JSONObjectProxy jsonObjectProxy){
        // Unwraps a "data" object when present and hands it to SgOrderListModel.toModel; if
        // reading "data" or building the model throws, null is returned.
        SgOrderListModel model = null;
        try {
            JSONObjectProxy dataObj = jsonObjectProxy;
            if(dataObj.has("data")){
                dataObj = jsonObjectProxy.getJSONObject("data");
            }
            model = SgOrderListModel.toModel(dataObj);
        } catch (Exception e) {

        }
        return model;
    }


    @SuppressWarnings("all")
    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgModel model = null;
        // A null reply, or one whose "error" cannot be read as an int, yields null.
        if(jsonObjectProxy != null){
            try {
                int error = jsonObjectProxy.getInt("error");
                if(error == 0){
                    //数据没有出错
                    switch (act){
                        case 1:
                            model = toOrderListModel(jsonObjectProxy);
                            break;
                        default:
                            model = super.toModel(jsonObjectProxy);
                            break;

                    }
                }else{
                    model = super.toModel(jsonObjectProxy);
                }
            } catch (Exception e) {
            }
        }
        return model;
    }

    /**
     * 加载订单列表
     * @param onServiceListener
     */
    public void loadList(OnServiceListener onServiceListener){
        act = 1;
        addParam("act", "1");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }
}
