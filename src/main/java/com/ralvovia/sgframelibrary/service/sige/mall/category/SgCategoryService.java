/*
 * Fetches the product catalog and turns the JSON reply into a category list model.
 * loadCategoryList stores 1 in act and posts with an "act" parameter of "1". toModel later reads
 * act to choose between toCategoryListModel and the default SgService conversion. Because act is
 * one field per instance, a reply is read according to the last request method called.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.category;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.category.SgCategoryListModel;
import com.ralvovia.sgframelibrary.model.mall.category.SgCategoryModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 商品目录服务类
 */

public class SgCategoryService extends SgService {

    /**
     * 请求接口的路径
     */
    private static final String API_URL = "/client/User/JsonProductCatalogs.php";

    /**
     * Code of the last request sent; 1 selects the category list parser in toModel.
     */
    private int act;

    /**
     * 构造目录列表模型
     * @param jsonObjectProxy
     * @return
     */
    public SgModel toCategoryListModel(JSONObjectProxy jsonObjectProxy){
        SgCategoryListModel model = new SgCategoryListModel();
        try {
            model.error = jsonObjectProxy.getInt("error");
            model.dsp = jsonObjectProxy.getString("dsp");

            JSONObjectProxy data;
            // Nodes may sit under a "data" object or directly on the top-level object; both shapes
            // are accepted.
            if(jsonObjectProxy.has("data")){
                data = jsonObjectProxy.getJSONObject("data");
            }else{
                data = jsonObjectProxy;
            }

            JSONArrayProxy nodes = data.getJSONArray("nodes");
            int dataCount = nodes.length();
            // Builds one SgCategoryModel per node and skips any node for which
            // SgCategoryModel.toModel returns null, so 5 nodes with 1 rejected give a list of 4
            // categories.
            for(int i=0; i<dataCount; i++){
                JSONObjectProxy nodeProxy = nodes.getJSONObject(i);
                SgCategoryModel categoryModel = SgCategoryModel.toModel(nodeProxy);
                if(categoryModel != null){
                    model.add(categoryModel);
                }
            }

        } catch (Exception e) {
            // Any failure while reading, such as a missing "nodes" array, discards the partly
            // filled list and returns null instead of a partial result.
            model = null;
        }

        return model;
    }

    @SuppressWarnings("all")
    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgModel model = null;
        if(jsonObjectProxy != null){
            try {
                Object error = jsonObjectProxy.get("error");
                if(error == Integer.valueOf(0)){
                    //数据没有出错
                    switch (act){
                        case 1:
                            model = toCategoryListModel(jsonObjectProxy);
                            break;
                        default:
                            model = super.toModel(jsonObjectProxy);
                            break;
                    }
                }else{
                    //数据出错，就按照默认规则去处理
                    model = super.toModel(jsonObjectProxy);
                }
            } catch (Exception e) {
            }
        }
        return model;
    }

    /**
     * 加载目录列表
     * @param listener 监听器
     */
    public void loadCategoryList(OnServiceListener listener){
        act = 1;
        addParam("act", "1");
        post(SgServiceConfig.baseUrl+API_URL, listener);
    }



}
