/*
 * Adds, removes and queries product favorites through one endpoint, choosing the operation by an
 * "act" code. Each request method stores its code in act before posting, and toModel reads it back
 * when the reply is converted. Only the state query (act 3) is parsed into an
 * SgFavoriteStateModel. Add and remove replies, and any reply with a non-zero error, go through
 * the default SgService conversion.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.favorite;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.favorite.SgFavoriteStateModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 收藏Service类
 */

public class SgFavoriteService extends SgService {

    /**
     * 请求接口的路径
     */
    private static final String API_URL = "/client/User/JsonMallFavorite.php";

    /**
     * Code of the last request sent: 1 add, 2 remove, 3 state query.
     */
    private int act;

    /**
     * 构造商品收藏状态模型
     */
    public SgFavoriteStateModel toFavoriteStateModel(JSONObjectProxy dataObj){
        return SgFavoriteStateModel.toModel(dataObj);
    }


    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgModel model = null;
        if(jsonObjectProxy != null){
            try {
                // A missing or non-integer "error" throws here and ends in the catch, which
                // returns null instead of applying the default conversion.
                int error = jsonObjectProxy.getInt("error");

                if(error != 0){
                    return super.toModel(jsonObjectProxy);
                }

                JSONObjectProxy dataObj = jsonObjectProxy;
                if(dataObj.has("data")){
                    dataObj = jsonObjectProxy.getJSONObjectOrNull("data");
                }

                // Codes 1 and 2 break out of the switch and reach the default conversion after the
                // try block.
                switch (act){
                    case 3:
                        return toFavoriteStateModel(dataObj);
                    default:
                        break;
                }
            } catch (Exception e) {
                return model;
            }

            // 其余请求按默认规则处理
            model = super.toModel(jsonObjectProxy);
        }

        return model;
    }

    /**
     * 添加商品收藏
     * @param listener 监听器
     */
    public void addFavorite(OnServiceListener listener){
        act = 1;
        addParam("act","1");
        post(SgServiceConfig.baseUrl+API_URL, listener);
    }

    /**
     * 移除商品收藏
     * @param listener 监听器
     */
    public void removeFavorite(OnServiceListener listener){
        act = 2;
        addParam("act","2");
        post(SgServiceConfig.baseUrl+API_URL, listener);
    }

    /**
     * 获取商品收藏状态
     * @param listener
     */
    public void getFavoriteState(OnServiceListener listener){
        act = 3;
        addParam("act","3");
        post(SgServiceConfig.baseUrl+API_URL, listener);
    }

}
